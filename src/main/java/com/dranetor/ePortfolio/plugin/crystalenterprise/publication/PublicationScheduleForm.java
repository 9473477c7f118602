/*
 * Form bean that carries the state of the publication scheduling page between requests: the target
 * object ID, the current and next tab, the object and instance titles, an output format index,
 * instance and replace flags, a back URL and which page sections are expanded. The constructor and
 * clearForm put every field declared here back to a fixed default after first resetting the
 * inherited schedule fields. Struts reset only delegates to the base class, so fields declared
 * here keep their values across submissions until clearForm runs again. The submit action reads
 * these values to build the scheduling request.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class PublicationScheduleForm extends BasicScheduleForm
{
    /**
     * Form data.
     */
    protected int m_id;
    /**
     * The current and next tab start as null after clearForm, while the titles and back URL start
     * as empty strings.
     */
    protected String m_tab;
    protected String m_nextTab;
    protected String m_title;
    protected String m_instanceTitle;
    /**
     * Holds an index, not a name: the submit action passes it unchanged to
     * IPublication.setOutputFormat. Its default is 0.
     */
    protected int m_format;
    protected boolean m_componentObject;
    protected String m_backURL;
    protected boolean m_isInstance;
    protected boolean m_replaceAllowed;
    /**
     * The submit action compares this value with "replace" to decide whether to delete the
     * scheduled instance afterwards. Any other value, including the default "reschedule", keeps
     * the instance.
     */
    protected String m_rescheduleOrReplace;

    /**
     * The initial values here match the defaults in clearForm, so only the runtime section starts
     * expanded. The submit action handles destination add and remove commands only while the
     * destination section is expanded.
     */
    protected boolean m_runtimeExpanded = true;
    protected boolean m_formatExpanded = false;

    protected boolean m_destinationExpanded = false;
    protected boolean m_serverGroupsExpanded = false;
    protected boolean m_eventsExpanded = false;
    protected boolean m_hasRecipients;

    public PublicationScheduleForm()
    {
        // Runs clearForm so that a new bean already holds the same defaults as a cleared one, for
        // both the inherited fields and these.
        clearForm();
    }

    public void reset( ActionMapping mapping, HttpServletRequest request )
    {
        // Only the base class reset runs here, so the fields declared in this class are left as
        // they were.
        super.reset( mapping, request );
    }

    public void clearForm()
    {
        // The inherited schedule fields are reset first, then the fields below.
        super.clearForm();

        m_id = 0;
        m_tab = null;
        m_nextTab = null;
        m_title = "";
        m_instanceTitle = "";
        m_format = 0;
        m_componentObject = false;
        m_backURL = "";
        m_isInstance = false;
        m_replaceAllowed = false;
        m_rescheduleOrReplace = "reschedule";
        m_runtimeExpanded = true;
        m_destinationExpanded = false;
        m_formatExpanded = false;
        m_serverGroupsExpanded = false;
        m_eventsExpanded = false;
        m_hasRecipients = false;
    }

    public int getId()
    {
        return m_id;
    }

    public void setId( int idValue )
    {
        m_id = idValue;
    }

    public String getTab()
    {
        return m_tab;
    }

    public void setTab( String tabValue )
    {
        m_tab = tabValue;
    }

    public String getNextTab()
    {
        return m_nextTab;
    }

    public void setNextTab( String tabValue )
    {
        m_nextTab = tabValue;
    }

    public String getTitle()
    {
        return m_title;
    }

    public void setTitle( String titleValue )
    {
        m_title = titleValue;
    }

    public String getInstanceTitle()
    {
        return m_instanceTitle;
    }

    public void setInstanceTitle( String titleValue )
    {
        m_instanceTitle = titleValue;
    }

    public boolean isComponentObject()
    {
        return m_componentObject;
    }

    public void setComponentObject( boolean value )
    {
        m_componentObject = value;
    }

    public String getBackURL()
    {
        return m_backURL;
    }

    public void setBackURL( String backURL )
    {
        m_backURL = backURL;
    }

    public boolean isInstance()
    {
        return m_isInstance;
    }

    public void setInstance( boolean value )
    {
        m_isInstance = value;
    }

    public boolean isReplaceAllowed()
    {
        return m_replaceAllowed;
    }

    public void setReplaceAllowed( boolean value )
    {
        m_replaceAllowed = value;
    }

    public String getRescheduleOrReplace()
    {
        return m_rescheduleOrReplace;
    }

    public void setRescheduleOrReplace( String value )
    {
        m_rescheduleOrReplace = value;
    }

    public boolean isRuntimeExpanded()
    {
        return m_runtimeExpanded;
    }

    public void setRuntimeExpanded( boolean value )
    {
        m_runtimeExpanded = value;
    }

    public boolean isDestinationExpanded()
    {
        return m_destinationExpanded;
    }

    public void setDestinationExpanded( boolean value )
    {
        m_destinationExpanded = value;
    }

    public boolean isServerGroupsExpanded()
    {
        return m_serverGroupsExpanded;
    }

    public void setServerGroupsExpanded( boolean value )
    {
        m_serverGroupsExpanded = value;
    }

    public boolean isFormatExpanded()
    {
        return m_formatExpanded;
    }

    public void setFormatExpanded( boolean value )
    {
        m_formatExpanded = value;
    }

    public int getFormat()
    {
        return m_format;
    }

    /**
     * Expects an index into the available output formats. No range check is made here.
     */
    public void setFormat( int index )
    {
        m_format = index;
    }

    public boolean isEventsExpanded()
    {
        return m_eventsExpanded;
    }

    public void setEventsExpanded( boolean value )
    {
        m_eventsExpanded = value;
    }

    /**
     * Sets whether the schedule has any recipients.
     * @param value true if there are recipients
     */
    public void setHasRecipients(boolean value) {
        m_hasRecipients = value;
    }

    /**
     * Determines whether the schedule has any recipients.
     * @return true if there are recipients
     */
    public boolean getHasRecipients() {
        return m_hasRecipients;
    }
}
