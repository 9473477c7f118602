/*
 * Holds the state of the send-to page between requests: the objects being sent and their display
 * rows, the pending action, details shown when only one object is sent, and whether the chosen
 * destination is available. clearForm resets both the inherited schedule fields and these fields,
 * and the constructor calls it so a new form starts in the cleared state. reset only delegates to
 * the superclass, so these fields keep their values across requests until SendToAction calls
 * clearForm on a fresh "destination" entry.
 */
package com.dranetor.ePortfolio.framework.sendto;

import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * The form bean representing the data on the SendToPage, which performs the user action of sending reports/crystal
 * analyses to various destinations: - inbox - email - ftp - disk (disk unmanaged)
 * 
 * 
 */
public class SendToForm extends BasicScheduleForm
{
    protected SendToForm.SendObject[] m_sendObjects;

    /**
     * This is the collection queried by initForm and later passed whole to the info store's
     * sendTo.
     */
    protected IInfoObjects m_sendInfoObjects;

    /**
     * "send" and "cancel" are acted on by SendToAction, which clears the value after each read.
     */
    protected String m_action;

    protected String m_objIds;

    /**
     * The five fields from here on are filled only when exactly one object is being sent;
     * otherwise they stay null after clearForm.
     */
    protected String inboxObjTitle;

    protected String inboxObjDescription;

    protected Date inboxObjCreated;

    protected Date inboxObjLastRun;

    protected Date inboxObjLastModified;

    protected boolean m_destinationAvailable;

    public SendToForm()
    {
        clearForm();
    }

    public void clearForm()
    {
        super.clearForm();

        m_action = null;
        m_sendObjects = null;
        m_objIds = null;
        m_sendInfoObjects = null;
        inboxObjTitle = null;
        inboxObjDescription = null;
        inboxObjCreated = null;
        inboxObjLastRun = null;
        inboxObjLastModified = null;
        // The availability flag defaults to true, which matches the action's assumption when no
        // destination check has run.
        m_destinationAvailable = true;
    }

    /**
     * One display row per object being sent, holding the title, numeric id and the object itself
     * as set by initForm.
     */
    public static class SendObject
    {
        private String title;

        private int id;

        private IInfoObject obj;

        public String getTitle()
        {
            return title;
        }

        public void setTitle( String title )
        {
            this.title = title;
        }

        public int getId()
        {
            return id;
        }

        public void setId( int id )
        {
            this.id = id;
        }

        public IInfoObject getObj()
        {
            return obj;
        }

        public void setObj( IInfoObject obj )
        {
            this.obj = obj;
        }
    }

    public void setSendObjects( SendToForm.SendObject[] sendObjects )
    {
        m_sendObjects = sendObjects;
    }

    public SendToForm.SendObject[] getSendObjects()
    {
        return m_sendObjects;
    }

    public void setAction( String action )
    {
        m_action = action;
    }

    public String getAction()
    {
        return m_action;
    }

    public void setObjIds( String objIds )
    {
        m_objIds = objIds;
    }

    public String getObjIds()
    {
        return m_objIds;
    }

    public void setInfoObjects( IInfoObjects objs )
    {
        m_sendInfoObjects = objs;
    }

    public IInfoObjects getInfoObjects()
    {
        return m_sendInfoObjects;
    }

    public void setInboxObjTitle( String title )
    {
        inboxObjTitle = title;
    }

    public String getInboxObjTitle()
    {
        return inboxObjTitle;
    }

    public void setInboxObjDescription( String description )
    {
        inboxObjDescription = description;
    }

    public String getInboxObjDescription()
    {
        return inboxObjDescription;
    }

    public void setInboxObjCreated( Date created )
    {
        inboxObjCreated = created;
    }

    public Date getInboxObjCreated()
    {
        return inboxObjCreated;
    }

    public void setInboxObjLastRun( Date lastRun )
    {
        inboxObjLastRun = lastRun;
    }

    public Date getInboxObjLastRun()
    {
        return inboxObjLastRun;
    }

    public void setInboxObjLastModified( Date lastModified )
    {
        inboxObjLastModified = lastModified;
    }

    public Date getInboxObjLastModified()
    {
        return inboxObjLastModified;
    }

    public void setDestinationAvailable( boolean destinationAvailable )
    {
        m_destinationAvailable = destinationAvailable;
    }

    public boolean isDestinationAvailable()
    {
        return m_destinationAvailable;
    }

    /**
     * Only the superclass reset runs, so the send-to fields are not cleared here.
     */
    public void reset( ActionMapping mapping, HttpServletRequest request )
    {
        super.reset( mapping, request );
    }
}
