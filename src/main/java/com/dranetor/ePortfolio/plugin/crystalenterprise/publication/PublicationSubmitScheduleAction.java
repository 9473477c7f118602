/*
 * Struts action that handles submissions from the publication scheduling page. It rejects the
 * request when the session has no identity or scheduling is disabled system-wide. It then
 * processes destination add and remove while that section is open, and branches on the cmd
 * parameter. "schedule" copies the runtime, destination, instance title, format, server group and
 * events from the form onto the first object, takes processing info from its first document,
 * submits it and redirects to the history page. "apply" clears the form and redirects to a local
 * back URL. Any other value redisplays the form.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.fullclient.IFullClient;
import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PublicationSubmitScheduleAction extends BasicScheduleAction
{
    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping,
                                                      ActionForm form,
                                                      HttpServletRequest request,
                                                      HttpServletResponse response )
                                                      throws IOException, ServletException, SDKException
    {
        // The mapping must supply a PublicationScheduleForm, or this cast fails.
        PublicationScheduleForm schedForm = (PublicationScheduleForm) form;
        //get parameter from request
        String cmd = request.getParameter("cmd");
        //Get identity from session
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        if (null == ident)
        {
            //TODO - what to do if don't have a valid identity object?
            ResourceBundle resBundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationResources", UserSettings.getLocale(request, null));
            request.setAttribute("errtype", "Exception");
            request.setAttribute("errnum", new Integer(0));
            request.setAttribute("errmsg", resBundle.getString("schedule.error.logon"));
            // The error page is included into this response and null is returned, so Struts
            // performs no further forward.
            request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
            return null;
        }
        //get scheduling system information
        IProperty property = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
        // A missing property is treated the same as scheduling being disabled. A present value is
        // expected to be a Boolean.
        if (null == property || ((Boolean)property.getValue()).booleanValue() == false)
        {
            //The Admin tool has disallowed to schedule files
            WebUtils.gotoNoAccessPage(request, response);
            return null;
        }
        
        //find out if the user clicked the Add/Remove buttons
        if(schedForm.isDestinationExpanded())
        {
            // setDestination runs on every submit while the destination section is open, before
            // the add or remove command is handled.
            setDestination(schedForm);
            
            if ("adddest".equals(cmd))
            {
                super.addDestination( schedForm );
            } 
            else if ("removedest".equals(cmd))
            {
                String nextDest = super.removeDestination( schedForm );
                // The destination chosen by removeDestination is passed to the redisplayed page as
                // the "nextdest" request attribute.
                request.setAttribute( "nextdest", nextDest );
            }
        }
        if ( "schedule".equals(cmd) )
        {
            //if "Schedule" button is clicked, set scheduling information
            IInfoObjects objs = schedForm.getObj();
            //retrieve scheduling information
            IInfoObject obj = (IInfoObject)objs.get(0);
            // Only the first object in the form's list has its settings changed, although the
            // whole list is submitted below.
            ISchedulingInfo schedInfo = obj.getSchedulingInfo();
            //set scheduling information
            //set runtime
            super.setRuntime( request, schedForm, schedInfo );
            //set destination
            
            if (null != schedForm.getDestinationPlugins() && isSetDestinationAllowed(schedForm))
            {
                setFinalDestination(schedForm, schedInfo, ident);
            }

            // The instance title entered on the form becomes the title of the object being
            // scheduled.
            obj.setTitle( schedForm.getInstanceTitle() );

            //set format
            IPublication pubObj  = (IPublication)obj;
            pubObj.setOutputFormat(schedForm.getFormat());

            //set server group
            super.setServerGroup( form, schedInfo );
            //set events
            super.setEvents( form, schedInfo );
            //Schedule the publication
            Collection col = pubObj.getDocuments();
            if ( col.size() > 0 )
            {
                // Only the first document ID is used. Its SI_PROCESSINFO is fetched so its
                // processing info can be copied onto the publication before scheduling.
                int id = ((Integer)(col.iterator().next())).intValue();
                ITraversalLogic traversal = TraversalLogic.getInstance();
                IInfoObjects fcObjs = (IInfoObjects)traversal.getInfoObjects(ident.getInfoStore(), new int[]{id},"SI_PROCESSINFO");

                if (fcObjs.size() != 0)
                {
                    IInfoObject fcObj = (IInfoObject)((IFullClient)(fcObjs.get(0)));
                    pubObj.refreshProcessingInfo(fcObj.getProcessingInfo());

                    // Scheduling happens before any deletion, so the existing instance is removed
                    // only after the new request has been submitted.
                    ident.getInfoStore().schedule(objs);

                    //delete old instance if instance and selected to replace existing instance
                    if (obj.isInstance() && schedForm.getRescheduleOrReplace().equals("replace"))
                    {
                        // The object deleted is the one that was just used as the source for
                        // scheduling, and only when it is an instance.
                        AdministrationLogic.getInstance().deleteInfoObject(ident.getInfoStore(), obj.getID());
                    }
                    int historyId;
                    // The history page is keyed by the parent object for instances. For example,
                    // an instance with ID 12 and parent 5 redirects to history with objId=5, while
                    // a non-instance with ID 5 also uses objId=5.
                    if (obj.isInstance())
                    {
                        historyId = obj.getParentID();
                    }
                    else
                    {
                        historyId = obj.getID();
                    }
                    return new ActionForward(mapping.findForward("history").getPath() + "?" + "objId" + "=" + historyId, true);
                }
                else
                {
                    // The publication references a document ID that no longer resolves in the info
                    // store.
                    throw new SDKException.InvalidObjectID(id);
                }
            } 
            else 
            {
                // A publication with no documents cannot be scheduled, so a localized error page
                // is included instead.
                ResourceBundle resBundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationResources", UserSettings.getLocale(request, null));
                request.setAttribute("errtype", "Exception");
                request.setAttribute("errnum", new Integer(0));
                request.setAttribute("errmsg", resBundle.getString("modify.link.source.none"));
                request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
                return null;
            }
        }
        else if ( "apply".equals(cmd) )
        {
            //if "Apply" button is selected
            //retrieve scheduling information
            IInfoObjects objs = schedForm.getObj();
            IInfoObject obj = (IInfoObject)objs.get(0);
            //retrieve destination object
            int parentID = ((IInfoObject)obj).getParentID();
            // The component list is read from the session under "componentlist" followed by the
            // parent ID. The loop leaves destObj as the entry with the same ID, or null if there
            // is none.
            IInfoObjects compList = (IInfoObjects)request.getSession().getAttribute("componentlist" + parentID);
            IInfoObject destObj = null;
            for ( int i=0; i < compList.size(); i++)
            {
                destObj = (IInfoObject)compList.get(i);
                if ( obj.getID() == destObj.getID() )
                {
                    break;
                }
                destObj = null;
            }

            // The back URL is read before clearForm, because clearForm resets it to an empty
            // string.
            String url = schedForm.getBackURL();
            schedForm.clearForm();
            // Null, empty or non-local back URLs all fall back to the display page, so the
            // redirect target is always within this application.
            if ( url == null || url.length() == 0 || !isLocalURL(url) )
            {
                return new ActionForward(mapping.findForward("display").getPath(), true);
            }
            return new ActionForward(url, true);
        }
        else
        {
            //Default case: redisplay the form
            request.getRequestDispatcher(mapping.findForward("display").getPath()).include(request, response);
        }
        // Reached only after the default branch has included the display page. Null tells Struts
        // that the response is already written.
        return null;
    }

    /**
     * Sets the final destination if allowed, then applies the publication specific destination settings.
     * @param schedForm the schedule form
     * @param schedInfo the scheduling information to update
     * @param ident the current identity
     * @throws SDKException
     */
    protected void setFinalDestination(PublicationScheduleForm schedForm, ISchedulingInfo schedInfo, CrystalIdentity ident) throws SDKException
    {
        // Returns without changes when destinations may not be set.
        if (! isSetDestinationAllowed((PublicationScheduleForm)schedForm)) {
            return;
        }

        super.setFinalDestination(schedForm, schedInfo, ident);
        // Applies the publication-specific destination settings after the base class has set the
        // final destination.
        PublicationUtility.postSetFinalDestination(schedInfo, (PublicationScheduleForm)schedForm);        
    }   

    /**
     * Determines whether the given URL refers to a location within this application,
     * i.e. it carries neither a scheme nor a host.
     * @param url the URL to check
     * @return true if the URL is relative to this server
     */
    private static boolean isLocalURL(String url)
    {
        // Rejects any character below 0x20, such as tab, CR or LF, anywhere in the URL.
        for (int i = 0; i < url.length(); i++)
        {
            if (url.charAt(i) < 0x20)
            {
                return false;
            }
        }
        // Rejects URLs that start with "//" or a backslash form, which would point to another
        // host.
        if (url.startsWith("//") || url.startsWith("\\") || url.startsWith("/\\"))
        {
            return false;
        }
        int end = url.length();
        // Only the text before the first '/', '?' or '#' is checked for a ':' scheme separator.
        // For example, "list.do?x=a:b" gives the prefix "list.do" and is local, "javascript:x" has
        // a colon in its prefix and is rejected, and "/app/page" gives an empty prefix and is
        // local.
        for (int i = 0; i < url.length(); i++)
        {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#')
            {
                end = i;
                break;
            }
        }
        return url.substring(0, end).indexOf(':') < 0;
    }

}
