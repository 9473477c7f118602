/*
 * Holds the state of the Web Intelligence schedule page between requests: the object id and title,
 * format, precache flags and locales, instance and replace options, and which collapsible sections
 * are open. WebiScheduleAction fills it through handleNewSched and updates it on each submit.
 * clearForm is called by the constructor and by the action for each new objId, and it sets every
 * field it lists back to its default. reset only delegates to the base class, so these values
 * survive between submits.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class WebiScheduleForm
  extends BasicScheduleForm
{
  /**
   * Id of the scheduled object, parsed from objId.
   */
  protected int m_id;
  protected String m_tab;
  /**
   * Name of the section to toggle on the next submit; null or empty toggles nothing.
   */
  protected String m_nextTab;
  protected String m_title;
  protected String m_instanceTitle;
  protected boolean m_hasPrompts;
  /**
   * Document storage token; when it is empty, the action opens the document again before showing
   * prompts.
   */
  protected String m_sEntry;
  /**
   * Output format code; in the action, 0 hides unmanaged destinations and SMTP attachments, and it
   * is replaced by 1 when the chosen destination hides format 0.
   */
  protected int m_format;
  protected boolean m_showWebiFormat;
  /**
   * Backs getIsPreCacheXls and is set for precache output type 2.
   */
  protected boolean m_preCacheXsl = false;
  protected boolean m_preCacheHtml = false;
  protected boolean m_preCachePdf = false;
  /**
   * Content locale ids and names are parallel lists in the same order; clearForm does not reset
   * them, so they start as null.
   */
  protected List m_availableLocIds;
  protected List m_availableLocNames;
  /**
   * Semicolon-joined ids of the selected locales, such as fr;de.
   */
  protected String m_selectedLocaleIds;
  protected boolean m_componentObject;
  protected String m_backURL;
  

  /**
   * True when the object is an instance; prompts then come from its parent document.
   */
  protected boolean m_isInstance;
  
  /**
   * Set only for instances whose status and rights pass the check in handleNewSched.
   */
  protected boolean m_replaceAllowed;
  
  /**
   * Defaults to reschedule after clearForm.
   */
  protected String m_rescheduleOrReplace;
  
  /**
   * Only runtime starts expanded; the action flips each flag when its section name arrives in
   * nextTab.
   */
  protected boolean m_runtimeExpanded = true;
  protected boolean m_promptsExpanded = false;
  protected boolean m_formatExpanded = false;
  protected boolean m_precachingExpanded = false;
  protected boolean m_destinationExpanded = false;
  protected boolean m_serverGroupsExpanded = false;
  protected boolean m_eventsExpanded = false;
  
  /**
   * Calls clearForm so that a new form starts with the same values as a cleared one.
   */
  public WebiScheduleForm() {
    clearForm();
  }
  


  /**
   * Leaves this class's fields untouched, so their values carry across submits.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
    super.reset(mapping, request);
  }
  
  /**
   * The action calls this before loading a new object, so values from an earlier object do not mix
   * with the new one.
   */
  public void clearForm() {
    super.clearForm();
    m_id = 0;
    m_tab = null;
    m_nextTab = null;
    m_title = "";
    m_instanceTitle = "";
    m_hasPrompts = false;
    m_sEntry = "";
    m_format = 0;
    m_showWebiFormat = true;
    m_preCacheXsl = false;
    m_preCacheHtml = false;
    m_preCachePdf = false;
    m_selectedLocaleIds = "";
    m_componentObject = false;
    m_backURL = "";
    m_isInstance = false;
    m_replaceAllowed = false;
    m_rescheduleOrReplace = "reschedule";
    
    m_runtimeExpanded = true;
    m_promptsExpanded = false;
    m_precachingExpanded = false;
    m_destinationExpanded = false;
    m_formatExpanded = false;
    m_serverGroupsExpanded = false;
    m_eventsExpanded = false;
  }
  
  public int getId()
  {
    return m_id;
  }
  
  public void setId(int value) {
    m_id = value;
  }
  
  public String getTab() {
    return m_tab;
  }
  
  public void setTab(String tab) {
    m_tab = tab;
  }
  
  public String getNextTab() {
    return m_nextTab;
  }
  
  public void setNextTab(String tab) {
    m_nextTab = tab;
  }
  
  public String getTitle() {
    return m_title;
  }
  
  public void setTitle(String title) {
    m_title = title;
  }
  
  public String getInstanceTitle() {
    return m_instanceTitle;
  }
  
  public void setInstanceTitle(String title) {
    m_instanceTitle = title;
  }
  
  /**
   * Set from whether the processing info reports prompts.
   */
  public boolean getIsPromptsNeeded()
  {
    return m_hasPrompts;
  }
  
  public void setIsPromptsNeeded(boolean hasPrompts) {
    m_hasPrompts = hasPrompts;
  }
  
  public String getSentry()
  {
    return m_sEntry;
  }
  
  public void setSentry(String sEntry) {
    m_sEntry = sEntry;
  }
  
  /**
   * Reads m_preCacheXsl, which precache output type 2 sets.
   */
  public boolean getIsPreCacheXls() {
    return m_preCacheXsl;
  }
  
  public void setIsPreCacheXls(boolean isPreCacheXls) {
    m_preCacheXsl = isPreCacheXls;
  }
  
  public boolean getIsPreCacheHtml() {
    return m_preCacheHtml;
  }
  
  public void setIsPreCacheHtml(boolean isPreCacheHtml) {
    m_preCacheHtml = isPreCacheHtml;
  }
  
  public boolean getIsPreCachePdf() {
    return m_preCachePdf;
  }
  
  public void setIsPreCachePdf(boolean isPreCachePdf) {
    m_preCachePdf = isPreCachePdf;
  }
  
  public List getAvailableLocIds() {
    return m_availableLocIds;
  }
  
  public void setAvailableLocIds(List availableLocIds) {
    m_availableLocIds = availableLocIds;
  }
  
  public List getAvailableLocNames() {
    return m_availableLocNames;
  }
  
  public void setAvailableLocNames(List availableLocNames) {
    m_availableLocNames = availableLocNames;
  }
  
  public String getSelectedLocaleIds() {
    return m_selectedLocaleIds;
  }
  
  public void setSelectedLocaleIds(String selectedLocaleIds) {
    m_selectedLocaleIds = selectedLocaleIds;
  }
  
  public boolean isComponentObject()
  {
    return m_componentObject;
  }
  
  public void setComponentObject(boolean isComponent) {
    m_componentObject = isComponent;
  }
  
  public String getBackURL() {
    return m_backURL;
  }
  
  public void setBackURL(String backURL) {
    m_backURL = backURL;
  }
  
  public boolean isInstance() {
    return m_isInstance;
  }
  
  public void setInstance(boolean isInstance) {
    m_isInstance = isInstance;
  }
  
  public boolean isReplaceAllowed() {
    return m_replaceAllowed;
  }
  
  public void setReplaceAllowed(boolean replaceAllowed) {
    m_replaceAllowed = replaceAllowed;
  }
  
  public String getRescheduleOrReplace() {
    return m_rescheduleOrReplace;
  }
  
  public void setRescheduleOrReplace(String rescheduleOrReplace) {
    m_rescheduleOrReplace = rescheduleOrReplace;
  }
  
  public boolean isRuntimeExpanded() {
    return m_runtimeExpanded;
  }
  
  public void setRuntimeExpanded(boolean runtimeExpanded) {
    m_runtimeExpanded = runtimeExpanded;
  }
  
  public boolean isPromptsExpanded() {
    return m_promptsExpanded;
  }
  
  public void setPromptsExpanded(boolean promptsExpanded) {
    m_promptsExpanded = promptsExpanded;
  }
  
  public boolean isPrecachingExpanded() {
    return m_precachingExpanded;
  }
  
  public void setPrecachingExpanded(boolean precachingExpanded) {
    m_precachingExpanded = precachingExpanded;
  }
  
  public boolean isDestinationExpanded() {
    return m_destinationExpanded;
  }
  
  public void setDestinationExpanded(boolean destinationExpanded) {
    m_destinationExpanded = destinationExpanded;
  }
  
  public boolean isServerGroupsExpanded() {
    return m_serverGroupsExpanded;
  }
  
  public void setServerGroupsExpanded(boolean serverGroupsExpanded) {
    m_serverGroupsExpanded = serverGroupsExpanded;
  }
  
  public boolean isFormatExpanded() {
    return m_formatExpanded;
  }
  
  public void setFormatExpanded(boolean formatExpanded) {
    m_formatExpanded = formatExpanded;
  }
  
  public int getFormat() {
    return m_format;
  }
  
  public void setFormat(int format) {
    m_format = format;
  }
  
  public boolean isShowWebiFormat() {
    return m_showWebiFormat;
  }
  
  public void setShowWebiFormat(boolean showWebiFormat) {
    m_showWebiFormat = showWebiFormat;
  }
  
  /**
   * Toggled by the action when nextTab is events.
   */
  public boolean isEventsExpanded() {
    return m_eventsExpanded;
  }
  
  public void setEventsExpanded(boolean eventsExpanded) {
    m_eventsExpanded = eventsExpanded;
  }
}
