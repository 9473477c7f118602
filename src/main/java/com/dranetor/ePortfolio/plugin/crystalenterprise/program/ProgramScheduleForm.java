/*
 * Holds the state of the program schedule page between requests: the object ID, titles, program
 * arguments, component and instance flags, the replace permission and which of five page sections
 * are expanded. clearForm first runs the superclass clear, then sets a default for every field
 * declared here, and the constructor calls it. ProgramScheduleAction calls clearForm again on each
 * request carrying objId before filling the fields. On later requests it toggles the one section
 * flag named by nextTab. reset adds nothing to the superclass reset.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class ProgramScheduleForm extends BasicScheduleForm {

	protected int m_id;
	protected String m_tab;
	/**
	 * Section to toggle on the next display; the action compares it with runtime, parameters,
	 * destination, servergroups and events, and null or empty means no toggle.
	 */
	protected String m_nextTab;
	protected String m_title;
	protected String m_instanceTitle;
	protected String m_args;
	protected boolean m_componentObject;
	protected String m_backURL;
	protected boolean m_isInstance;
	/**
	 * Stays false unless the action finds an instance with schedule status 9 or 8 and the user
	 * passes its right checks.
	 */
	protected boolean m_replaceAllowed;
	/**
	 * Starts as reschedule after every clear.
	 */
	protected String m_rescheduleOrReplace;

	/**
	 * The constructor's clearForm call overwrites these initializers, so a changed default here
	 * has no effect unless clearForm changes too.
	 */
	protected boolean m_runtimeExpanded = true;
	protected boolean m_parametersExpanded = false;
	protected boolean m_destinationExpanded = false;
	protected boolean m_serverGroupsExpanded = false;
	protected boolean m_eventsExpanded = false;

    /** Source of the popup window. */
    protected String m_source;

	public ProgramScheduleForm()	{
		clearForm();
	}

	public void reset(ActionMapping mapping, HttpServletRequest request)	{
		super.reset(mapping, request);
	}

	/**
	 * The action relies on this call to drop the previous object's state before loading a new one.
	 */
	public void clearForm()	{
		super.clearForm();
		m_id = 0;
		m_tab = null;
		m_nextTab = null;
		m_title = "";
		m_instanceTitle = "";
		m_args = "";
		m_componentObject = false;
		m_backURL = "";
		m_isInstance = false;
		m_replaceAllowed = false;
		m_rescheduleOrReplace = "reschedule";
		m_runtimeExpanded = true;
		m_parametersExpanded = false;
		m_destinationExpanded = false;
		m_serverGroupsExpanded = false;
		m_eventsExpanded = false;
        m_source = "";              // initialize popup source
	}

    public String  getSource()      {
        return m_source;
    }

    public void    setSource(String source)    {
        m_source = source;
    }

	public int 	getId()	{
		return m_id;
	}

	public void 	setId(int value)	{
		m_id = value;
	}

	public String 	getTab()	{
		return m_tab;
	}

	public void 	setTab(String tab)	{
		m_tab = tab;
	}

	public String 	getNextTab()	{
		return m_nextTab;
	}

	public void 	setNextTab(String tab)	{
		m_nextTab = tab;
	}

	public String 	getTitle()	{
		return m_title;
	}

	public void 	setTitle(String title)	{
		m_title = title;
	}

	public String 	getInstanceTitle()	{
		return m_instanceTitle;
	}

	public void 	setInstanceTitle(String title)	{
		m_instanceTitle = title;
	}

	public String 	getArgs()	{
		return m_args;
	}

	public void 	setArgs(String args)	{
		m_args = args;
	}

	/**
	 * When true, the action skips the get forward and hides the destination section. Without a
	 * nextTab, it also collapses run-time and expands parameters.
	 */
	public boolean   isComponentObject()    {
		return m_componentObject;
	}

	public void      setComponentObject(boolean isComponent)  {
		m_componentObject = isComponent;
	}

	public String 	getBackURL()	{
		return m_backURL;
	}

	public void 	setBackURL(String backURL)	{
		m_backURL = backURL;
	}

	public boolean   isInstance()    {
		return m_isInstance;
	}

	public void      setInstance(boolean isInstance)  {
		m_isInstance = isInstance;
	}

	public boolean   isReplaceAllowed()    {
		return m_replaceAllowed;
	}

	public void      setReplaceAllowed(boolean replaceAllowed)  {
		m_replaceAllowed = replaceAllowed;
	}

	public String 	getRescheduleOrReplace()	{
		return m_rescheduleOrReplace;
	}

	public void 	setRescheduleOrReplace(String rescheduleOrReplace)	{
		m_rescheduleOrReplace = rescheduleOrReplace;
	}

	public boolean   isRuntimeExpanded() {
		return m_runtimeExpanded;
	}

	public void      setRuntimeExpanded(boolean runtimeExpanded)  {
		m_runtimeExpanded = runtimeExpanded;
	}

	public boolean   isParametersExpanded() {
		return m_parametersExpanded;
	}

	public void      setParametersExpanded(boolean parametersExpanded)  {
		m_parametersExpanded = parametersExpanded;
	}

	public boolean   isDestinationExpanded() {
		return m_destinationExpanded;
	}

	public void      setDestinationExpanded(boolean destinationExpanded)  {
		m_destinationExpanded = destinationExpanded;
	}

	public boolean   isServerGroupsExpanded() {
		return m_serverGroupsExpanded;
	}

	public void      setServerGroupsExpanded(boolean serverGroupsExpanded)  {
		m_serverGroupsExpanded = serverGroupsExpanded;
	}

	public boolean   isEventsExpanded() {
		return m_eventsExpanded;
	}

	public void      setEventsExpanded(boolean eventsExpanded)  {
		m_eventsExpanded = eventsExpanded;
	}
}
