package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PublicationScheduleAction extends BasicScheduleAction
{

    /**
     * String to use for runtime tab.
     */
    protected static final String RUNTIME = "runtime";
    /**
     * String to use for destination tab.
     */
    protected static final String DESTINATION = "destination";
    /**
     * String to use for format tab.
     */
    protected static final String FORMAT = "format";
    /**
     * String to use for server groups tab.
     */
    protected static final String SERVERGROUPS = "servergroups";
    /**
     * String to use for events tab.
     */
    protected static final String EVENTS = "events";

    /**
     * Processes a publication schedule request and includes the display,
     * error or no-access page, or forwards to the logon form or the "get"
     * forward.
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @exception IOException if an input-output error occurs
     * @exception ServletException if a servlet exception occurs
     * @exception SDKException if an enterprise exception occurs
     */
    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping,
        ActionForm form, HttpServletRequest request, 
        HttpServletResponse response )
        throws IOException, ServletException, SDKException
    {
        // cast the form
        PublicationScheduleForm schedForm = (PublicationScheduleForm)form;

        boolean isNewRequest = (request.getParameter( "objId" ) != null);

        // get the identity
        CrystalIdentity ident = getCrystalIdentity( request, isNewRequest );

        if ( ident == null )
        {
            if ( isNewRequest )
            {
                return forwardToLogonForm( mapping, request );
            }
            else
            {
                // something happened to the session
                ResourceBundle bundle = ResourceBundle.getBundle(
                    "com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationResources",
                    UserSettings.getLocale( request, null ));

                // set up the message
                request.setAttribute( "errtype", "Exception" );
                request.setAttribute( "errnum", new Integer( 0 ) );
                request.setAttribute( "errmsg",
                    bundle.getString( "schedule.error.logon" ) );
                request.getRequestDispatcher( 
                    mapping.findForward( "error" ).getPath() )
                    .include( request, response );
                return null;
            }
        }

        IProperty property = ident.getSession().getSystemInfoProperties()
            .getProperty( "SI_ENABLE_SCHEDULE" );
        if ( null != property )
        {

            boolean isScheduleEnabled = ( (Boolean)property.getValue() )
                .booleanValue();
            if ( isScheduleEnabled )
            {
                if ( isNewRequest )
                {
                    handleNewSched( schedForm, request, ident,
                        mapping.findForward( "listing" ).getPath() );

                    // getBackURL
                    String backURL = (String)request.getAttribute( "backURL" );
                    schedForm.setBackURL( backURL );

                    if ( !schedForm.isComponentObject() )
                    {
                        return mapping.findForward( "get" );
                    }
                }

                // figure out if we should display destination options
                boolean showDestination = !schedForm.isComponentObject()
                    && null != ( (BasicScheduleForm)schedForm )
                        .getDestinationPlugins()
                    && isSetDestinationAllowed( schedForm )
                    && AdministrationLogic
                        .getInstance()
                        .canScheduleToDestinationBySystem(
                            ident.getSession() );
                request.setAttribute( "destination", new Boolean(
                    showDestination ) );

                // do we need to set the visibility of a tab
                String tab = schedForm.getNextTab();
                if ( tab != null && !tab.equals( "" ) )
                {
                    if ( RUNTIME.equals( tab ) )
                    {
                        schedForm.setRuntimeExpanded( !schedForm
                            .isRuntimeExpanded() );
                    }
                    else if ( DESTINATION.equals( tab ) )
                    {
                        schedForm.setDestinationExpanded( !schedForm
                            .isDestinationExpanded() );
                    }
                    else if ( FORMAT.equals( tab ) )
                    {
                        schedForm.setFormatExpanded( !schedForm
                            .isFormatExpanded() );
                    }
                    else if ( SERVERGROUPS.equals( tab ) )
                    {
                        schedForm.setServerGroupsExpanded( !schedForm
                            .isServerGroupsExpanded() );
                    }
                    else if ( EVENTS.equals( tab ) )
                    {
                        schedForm.setEventsExpanded( !schedForm
                            .isEventsExpanded() );
                    }
                }
                else
                {
                    if ( schedForm.isComponentObject() )
                    {
                        schedForm.setRuntimeExpanded( false );
                    }
                }

                // see if we need to chagne the next destination name
                if ( schedForm.isDestinationExpanded() )
                {
                    String nextDest = (String)request
                        .getAttribute( "nextdest" );
                    if ( null != nextDest )
                    {
                        ( (BasicScheduleForm)schedForm )
                            .setNextDestinationName( nextDest );
                    }
                    getNextDestination( schedForm, ident );
                }

                // for runtime type 9, fix the end time to 11:59 pm
                if ( ( (BasicScheduleForm)schedForm ).getRuntimeType() == 9 )
                {
                    ( (BasicScheduleForm)schedForm ).setEndHour( 11 );
                    ( (BasicScheduleForm)schedForm ).setEndAMPM( 1 );
                    ( (BasicScheduleForm)schedForm ).setEndHour24( 23 );
                    ( (BasicScheduleForm)schedForm ).setEndMinute( 59 );
                }

                // forward to display
                String fwdPath = mapping.findForward( "display" ).getPath();
                request.getRequestDispatcher( fwdPath ).include(
                    request, response );
                return null;
            }

        }// if ( null != property )
        WebUtils.gotoNoAccessPage( request, response );
        return null;

    }// autoWrapExceptionPerform

    /**
     * Initialize the form for a new schedule request.
     * 
     * @param schedForm
     * @param request
     * @param ident
     * @param path
     * @throws SDKException
     */
    protected void handleNewSched( PublicationScheduleForm schedForm,
        HttpServletRequest request, CrystalIdentity ident, String path )
        throws SDKException
    {
        // clear out the form
        schedForm.clearForm();

        // the id of the object to schedule
        int id = Integer.parseInt( request.getParameter( "objId" ) );
        schedForm.setId( id );

        // see if this a snapshot, in which case we have the object listed
        // in the session
        int packageid = 0;
        String packId = request.getParameter( "packageId" );
        if ( packId != null )
        {
            packageid = Integer.parseInt( packId );
        }

        IInfoObjects objs;
        IInfoObject obj;
        if ( packageid > 0 )
        {
            // get the snapshot component list
            IInfoObjects compList = (IInfoObjects)request.getSession()
                .getAttribute( "componentlist" + packageid );

            // go through snapshot list to find the object
            IInfoObject srcObj = null;
            int i;
            for ( i = 0; i < compList.size(); i++ )
            {
                srcObj = (IInfoObject)compList.get( i );
                if ( srcObj.getID() == id )
                {
                    break;
                }
            }

            // make sure
            if ( i == compList.size() )
            {
                throw new SDKException.InvalidObjectID( id );
            }

            // make a copy of the infoobject
            objs = ident.getInfoStore().newInfoObjectCollection();
            obj = objs.copy( srcObj, 0 );

        }
        else
        {
            // use logic calls to get the object
            ITraversalLogic traversal = TraversalLogic.getInstance();
            objs = traversal.getInfoObjects( ident.getInfoStore(), new int[]
            { id },
                "SI_NAME, SI_SCHEDULEINFO, SI_PROCESSINFO, SI_COMPONENT, SI_PARENTID, SI_INSTANCE, SI_SCHEDULE_STATUS, SI_OWNERID, SI_KIND, SI_PROGID_MACHINE, SI_PUBLICATION_DOCUMENTS, SI_FORMATS, SI_PRINCIPALS" );
            if ( objs.size() == 0 )
            {
                throw new SDKException.InvalidObjectID( id );
            }
            // get the first element of the infoobjects
            obj = (IInfoObject)objs.get( 0 );
        }

        // determine if this is a Pub component
        Boolean iscomp = (Boolean)obj.properties().getProperty(
            CePropertyID.SI_COMPONENT ).getValue();
        schedForm.setComponentObject( iscomp );

        // get scheduleinfo
        ISchedulingInfo schedInfo = obj.getSchedulingInfo();
        schedForm.setInstance( obj.isInstance() );

        // see if we can allow replacing instance
        if ( obj.isInstance() )
        {
            schedForm.setReplaceAllowed( false );
            if ( obj.getSchedulingInfo().getStatus() == 9
                || obj.getSchedulingInfo().getStatus() == 8 )
            {
                // get user info
                int userId = ident.getSession().getUserInfo().getUserID();
                int ownerId = ( (Integer)obj.properties().getProperty(
                    "SI_OWNERID" ).getValue() ).intValue();
                if ( ( userId == ownerId && obj.getSecurityInfo().checkRight(
                    536870950 ) )
                    || obj.getSecurityInfo().checkRight(
                        38 ) )
                {
                    schedForm.setReplaceAllowed( true );
                }
            }

        }

        // set the objects and title in the form
        ( (BasicScheduleForm)schedForm ).setObj( objs );
        schedForm.setTitle( obj.getTitle() );
        // set instance title if we have an instance
        schedForm.setInstanceTitle( obj.getTitle() );

        // setup runtime and instance tabs
        super.getRuntime( request, schedForm, schedInfo, obj.isInstance() );

        // setup server groups tab
        super
            .getServerGroups( schedForm, ident.getInfoStore(), schedInfo );

        // setup events tab
        super.getEvents( schedForm, ident.getInfoStore(), schedInfo );

        // setup the destination tab
        // disable destinations if they cannot be set up
        try
        {
            getInitialDestinations( schedForm, schedInfo, ident, true, request );
        }
        catch ( SDKException e )
        {
            ( (BasicScheduleForm)schedForm ).setDestinationPlugins( null );
        }

        IPublication pubObj = (IPublication)obj;
        // setup format tab
        schedForm.setFormat( pubObj.getOutputFormat() );

        // setup the inbox flag here since we are not calling super
        ( (BasicScheduleForm)schedForm ).setInboxShowRecipients( false );
        // setup the placeholder listbox
        PublicationUtility.SetPlaceHolders( schedForm, request.getLocale() );
        // publication wants to show the same placeholders
        // for both dirs and files, so set this to true
        ( (BasicScheduleForm)schedForm )
            .setShowDirPlaceholders( true );
        ( (BasicScheduleForm)schedForm ).setShowDeliverPerUser( true );

        // if publication, see if it has any recipients
        schedForm.setHasRecipients( !pubObj.getPrincipals().isEmpty() );

    }

    /**
     * wrapper for super class calls we need to change the destination stuff
     * before calling into super extracting destinations from job options
     * 
     * @param form
     * @param schedInfo
     * @param ident
     * @param isMultipleDest
     * @param request
     * @throws SDKException
     */
    protected void getInitialDestinations( PublicationScheduleForm form,
        ISchedulingInfo schedInfo, CrystalIdentity ident,
        boolean isMultipleDest, HttpServletRequest request )
        throws SDKException
    {
        // query for the plugins
        super.queryDestinationPlugins( form, ident );

        // prepare the destinations before calling super
        if ( isSetDestinationAllowed( form ) )
        {
            PublicationUtility.preInitDestinations( form, schedInfo );
        }

        // call super
        super.getInitialDestinations( form, schedInfo, ident, isMultipleDest,
            request );

        // adjust the destinations after calling super
        PublicationUtility.postInitDestinations( form );
    }

}
