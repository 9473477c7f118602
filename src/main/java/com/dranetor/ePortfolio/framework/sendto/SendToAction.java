/*
 * Handles the Struts request for sending one or more repository objects to a destination, which is
 * inbox, FTP, email or disk. A request without an action but with a "destination" parameter
 * rebuilds the SendToForm: initForm loads the chosen objects, checkIfDestinationIsAvailable checks
 * the destination job server, and the inherited schedule helpers fill in the destination plugins
 * before the page is included. A later request posting "send" copies the chosen plugin settings
 * onto each object's send-to destination and submits them through the identity's info store.
 * "cancel" goes straight back to the listing. The form carries state between these requests, so
 * the build step must run before a send.
 */
package com.dranetor.ePortfolio.framework.sendto;

import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.ePortfolio.framework.schedule.ScheduleUtility;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IDestinations;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.occa.infostore.ISendable;
import com.dranetor.sdk.plugin.admin.jobserveradmin.IJobServerAdmin;
import com.dranetor.sdk.plugin.admin.jobserveradmin.IJobServerDestination;
import com.dranetor.sdk.plugin.desktop.server.IServer;
import com.dranetor.sdk.plugin.desktop.server.IServerBase;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles the "Send To" from the InfoView main listing page.
 * 
 */
public class SendToAction extends BasicScheduleAction
{
    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form,
                                                      HttpServletRequest request, HttpServletResponse response )
            throws IOException, ServletException, SDKException
    {
        String destination = request.getParameter( "destination" );
        SendToForm aForm = (SendToForm) form;

        // The action is read once and then reset, so a later request that posts no action falls
        // through to the form-building path instead of repeating the send.
        String action = aForm.getAction();
        aForm.setAction( null );

        // The logged-in identity is taken from the "CE_Session" session attribute; its rights gate
        // the whole action and its info store is used for every query and for the final send.
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );

        if ( !ident.getRights().isSendDocsAllowed() )
        {
            WebUtils.gotoNoAccessPage( request, response );
            return null;
        }

        if ( "send".equals( action ) )
        {
            // Element 0 of getObj is the single report template that initForm put there, not one
            // of the objects being sent; its scheduling info holds the destination settings edited
            // on the page.
            IInfoObject tmpInfoObj = (IInfoObject) ( (List) ( (BasicScheduleForm) aForm ).getObj() ).get( 0 );
            ISchedulingInfo schedInfo = tmpInfoObj.getSchedulingInfo();
            // setDestination and setFinalDestination are called only when plugins were loaded when
            // the form was built; otherwise the check below sends the user back to the listing
            // without sending.
            if ( null != ( (BasicScheduleForm) aForm ).getDestinationPlugins() )
            {
                setDestination( aForm );
                setFinalDestination( aForm, schedInfo, ident );
            }

            IInfoObjects objs = aForm.getInfoObjects();

            String destName = ( (BasicScheduleForm) aForm ).getDestinationName();
            boolean useDefaults = ( (BasicScheduleForm) aForm ).getIsDefaultDestination();

            String pluginName = ScheduleUtility.getPluginFromDestValue( destName );
            if ( null == ( (BasicScheduleForm) aForm ).getDestinationPlugins() )
            {
                WebUtils.redirectToClientScript( "showListing();", request, response );
                return null;
            }
            IDestinationPlugin destinationPlugin = (IDestinationPlugin) ( (BasicScheduleForm) aForm ).getDestinationPlugins()
                    .get( pluginName );

            // Settings are copied only into the template's destinations whose name matches the
            // chosen plugin; other destinations are left as they are.
            IDestinations dests = schedInfo.getDestinations();
            IDestination dest;
            // Update document's destinations.
            for ( int did = 0; did < ( (List) dests ).size(); did++ )
            {
                dest = (IDestination) ( (List) dests ).get( did );
                if ( dest.getName().equals( pluginName ) )
                {
                    dest.copyToPlugin( destinationPlugin );
                }
            }

            // Update sendable objects' destinations.
            for ( int i = 0; i < ( (List) objs ).size(); i++ )
            {
                IInfoObject obj = (IInfoObject) ( (List) objs ).get( i );
                dest = ( (ISendable) obj ).getSendToDestination();
                // When defaults were requested and the object already targets the same plugin, its
                // destination is cleared. In every other case it is renamed to the chosen plugin
                // and takes the plugin's settings.
                if ( useDefaults && pluginName.equals( dest.getName() ) )
                {
                    dest.clear();
                }
                else
                {
                    dest.setName( pluginName );
                    dest.setFromPlugin( destinationPlugin );
                }
            }

            // Every object in the form's collection is submitted in one sendTo call, after which
            // the client script returns to the listing.
            ident.getInfoStore().sendTo( objs );
            WebUtils.redirectToClientScript( "showListing();", request, response );
            return null;
        }
        else if ( "cancel".equals( action ) )
        {
            WebUtils.redirectToClientScript( "showListing();", request, response );
            return null;
        }

        // Build the form on first entry to the action.
        boolean destinationIsAvailable = true;
        // A "destination" parameter marks first entry from the listing. Without it the existing
        // form state is reused, and destinationIsAvailable stays true so the next-destination step
        // still runs.
        if ( destination != null )
        {
            aForm.clearForm();

            // The availability flag is stored on the form so the page can show it. When it is
            // false, no plugins are loaded and no initial selection is made.
            destinationIsAvailable = checkIfDestinationIsAvailable( destination, ident );
            aForm.setDestinationAvailable( destinationIsAvailable );

            initForm( ident, aForm, request );

            ISchedulingInfo schedInfo = ( (IInfoObject) ( (List) ( (BasicScheduleForm) aForm ).getObj() ).get( 0 ) ).getSchedulingInfo();

            if ( destinationIsAvailable )
            {
                try
                {
                    // If loading the plugins fails, they are set to null instead of failing the
                    // request; a later "send" then redirects to the listing.
                    super.getInitialDestinations( aForm, schedInfo, ident );
                }
                catch ( SDKException sdkEx )
                {
                    ( (BasicScheduleForm) aForm ).setDestinationPlugins( null );
                }

                // Determine the initial destination selection.
                String destListValue = "";
                // Each destination keyword maps to the plugin name that
                // checkIfDestinationIsAvailable tests for the same keyword. Any other keyword
                // leaves the selection unset.
                if ( "inbox".equals( destination ) )
                {
                    destListValue = ScheduleUtility.getDestValueFromPlugin( "CrystalEnterprise.Managed" );
                }
                else if ( "ftp".equals( destination ) )
                {
                    destListValue = ScheduleUtility.getDestValueFromPlugin( "CrystalEnterprise.Ftp" );
                }
                else if ( "email".equals( destination ) )
                {
                    destListValue = ScheduleUtility.getDestValueFromPlugin( "CrystalEnterprise.Smtp" );
                }
                else if ( "disk".equals( destination ) )
                {
                    destListValue = ScheduleUtility.getDestValueFromPlugin( "CrystalEnterprise.DiskUnmanaged" );
                }

                ( (BasicScheduleForm) aForm ).setDestinationName( destListValue );
                ( (BasicScheduleForm) aForm ).setNextDestinationName( destListValue );
            }

            ( (BasicScheduleForm) aForm ).setSendToChoice( destination );
        }

        // Only the email destination flags the page as having an external viewer.
        if ( destinationIsAvailable && "email".equals( destination ) )
        {
            request.setAttribute( "hasExternalViewer", "true" );
        }

        if ( destinationIsAvailable )
        {
            getNextDestination( aForm, ident );
        }

        // The "default" forward is included rather than returned, so Struts does no further
        // forwarding and the method returns null.
        request.getRequestDispatcher( mapping.findForward( "default" ).getPath() ).include( request, response );
        return null;
    }

    /**
     * These are the properties fetched for each sent object. They include the scheduling info and
     * the localized name fields read by LanguageUtils, plus the dates shown for a single object.
     */
    protected final String PROPS = "SI_ID, SI_CUID, SI_PROGID, SI_NAME, SI_DESCRIPTION, SI_CREATION_TIME, "
                                   + "SI_UPDATE_TS, SI_ALIAS_TARGETID, " + "SI_LAST_RUN_TIME, SI_SCHEDULEINFO, "
                                   + "SI_LOC_NAMES, SI_LOC_DESCRIPTIONS, SI_LOC_ORIGINAL_LOCALE";

    /**
     * Populate the initial state of the form.
     */
    protected void initForm( CrystalIdentity ident, SendToForm form, HttpServletRequest request )
            throws ServletException, SDKException
    {
        // Get the object IDs being sent.
        String[] idArray = request.getParameterValues( "objIds" );
        // Ids are joined with commas, skipping any that fail isNumericId. For example, ["12", "x",
        // "7"] becomes "12,7".
        String objIds = "";
        if ( idArray != null )
        {
            for ( int i = 0; i < idArray.length; i++ )
            {
                // Only numeric IDs may go into the query.
                if ( !isNumericId( idArray[i] ) )
                {
                    continue;
                }
                // A comma is added only once the list already holds an id, so there is no leading
                // separator.
                objIds = ( objIds.length() == 0 ) ? objIds : objIds + ",";
                objIds += idArray[i];
            }
        }

        Query qry = null;
        IInfoObjects objs = null;
        IInfoObject obj = null;

        // Results are ordered by name and then id, and that order carries into the sendObjects
        // rows below.
        qry = new Query( PROPS, "CI_INFOOBJECTS", "SI_ID in (" + objIds + ")", "SI_NAME, SI_ID" );
        objs = TraversalLogic.getInstance().getInfoObjects( ident.getInfoStore(), qry );

        form.setInfoObjects( objs );

        // A fresh collection holding one new report object becomes the form's obj; the send step
        // reads its scheduling info as the destination template.
        IInfoObjects tempObjs = ident.getInfoStore().newInfoObjectCollection();
        tempObjs.add( "CrystalEnterprise.Report" );

        ( (BasicScheduleForm) form ).setObj( tempObjs );
        // Collect statistical information for single object only.
        if ( ( (List) objs ).size() == 1 )
        {
            obj = (IInfoObject) ( (List) objs ).get( 0 );
            String name = LanguageUtils.getLocalizedTitle( obj, getLocale( request ) );
            String desc = LanguageUtils.getLocalizedDescription( obj, getLocale( request ) );
            form.setInboxObjTitle( name );
            form.setInboxObjDescription( desc );
            IProperty creationDateProp = obj.properties().getProperty( CePropertyID.SI_CREATION_TIME );
            form.setInboxObjCreated( (Date) creationDateProp.getValue() );
            IProperty modificationDateProp = obj.properties().getProperty( CePropertyID.SI_UPDATE_TS );
            form.setInboxObjLastModified( (Date) modificationDateProp.getValue() );
            IProperty runDateProp = obj.properties().getProperty( CePropertyID.SI_LAST_RUN_TIME );
            Date runDate = null;
            // A last-run property may be absent, so the last-run date is left null in that case.
            if ( runDateProp != null )
            {
                runDate = (Date) runDateProp.getValue();
            }
            form.setInboxObjLastRun( runDate );
        }

        // Unwind Object into form-ready object.
        SendToForm.SendObject[] sendObjects = new SendToForm.SendObject[( (List) objs ).size()];
        for ( int i = 0; i < ( (List) objs ).size(); i++ )
        {
            obj = (IInfoObject) ( (List) objs ).get( i );
            sendObjects[i] = new SendToForm.SendObject();
            sendObjects[i].setTitle( obj.getTitle() );
            sendObjects[i].setObj( obj );
            sendObjects[i].setId( obj.getID() );
        }

        // Set these initial values into this form.
        form.setSendObjects( sendObjects );
    }

    /**
     * Integer.parseInt accepts an optional sign and rejects anything outside int range. "42" and
     * "-5" pass, while "4a" and "3000000000" fail.
     */
    private static boolean isNumericId( String id )
    {
        try
        {
            Integer.parseInt( id );
            return true;
        }
        catch ( NumberFormatException e )
        {
            return false;
        }
    }

    /**
     * Check for the alleged destination's availability.
     * 
     * @return true if available, false otherwise.
     */
    protected boolean checkIfDestinationIsAvailable( String destName, CrystalIdentity ident ) throws SDKException
    {
        // See if there is anyone to do this for us. If there are no job servers,
        // assume the destination is available.
        Query qry = new Query( "SI_SERVER_IS_ALIVE", "CI_SYSTEMOBJECTS",
                "SI_KIND='Server' AND SI_SERVER_DESCRIPTOR='jobserver.CrystalEnterprise.Destination'", null );
        // This queries the job servers that handle destinations. When none are found, the method
        // falls through to return true.
        IInfoObjects destJobServers = TraversalLogic.getInstance().getInfoObjects( ident.getInfoStore(), qry );

        // see if the job server actually exists and is alive.
        if ( ( (List) destJobServers ).size() > 0 )
        {
            // Only the first matching job server is examined, even if more were returned.
            IServer destJobServer = (IServer) ( (List) destJobServers ).get( 0 );

            if ( ( (IServerBase) destJobServer ).isAlive() )
            {
                IJobServerAdmin jsa = (IJobServerAdmin) ( (IServerBase) destJobServer ).getServerAdmin();
                IJobServerDestination[] destinations = jsa.getDestinations( ident.getInfoStore() );

                // The first job-server destination that matches the requested keyword decides the
                // result through its enabled flag. If none matches, the destination is treated as
                // available.
                for ( int i = 0; i < destinations.length; ++i )
                {
                    IJobServerDestination d = destinations[i];

                    if ( ( destName.equals( "ftp" ) && d.getName().equals( "CrystalEnterprise.Ftp" ) )
                            || ( destName.equals( "email" ) && d.getName().equals( "CrystalEnterprise.Smtp" ) )
                            || ( destName.equals( "inbox" ) && d.getName().equals( "CrystalEnterprise.Managed" ) )
                            || ( destName.equals( "disk" ) && d.getName().equals( "CrystalEnterprise.DiskUnmanaged" ) ) )
                    {
                        return d.isEnabled();
                    }
                }

                // default if job server exists, but doesn't support this
                // destination
                return true;
            }
            else
            {
                // Not active, assume the destination is available.
                return true;
            }
        }

        return true;
    }

    /**
     * This hook from BasicScheduleAction is overridden so that SendTo never blocks setting a
     * destination.
     */
    protected boolean isSetDestinationAllowed( BasicScheduleForm form ) throws SDKException
    {
        // Always allowed for SendTo actions.
        return true;
    }
}
