package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.report.web.viewer.CrystalImageCleaner;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewReportAction extends IdentityAwareAction
{

    public static final String VIEWRPT_CWR = "/viewrpt.cwr";
    public static final String VIEWRPT_DHTML = "/InfoView/plugin/crystalenterprise/report/viewDHTMLReport.jsp";
    public static final String VIEW_CONTENT = "/InfoView/plugin/crystalenterprise/content/viewContent.jsp";
    
    /**
     * This instance starts the image cleaner at most once.
     */
    private boolean m_bInitialized = false;

    protected void finalize() throws java.lang.Throwable
    {
        // This runs only if the instance is garbage collected, and the servlet must still be set.
        CrystalImageCleaner.stop( ( ( GenericServlet ) servlet )
                .getServletContext() );
        super.finalize();
    }

    protected synchronized void init()
    {
        if ( !m_bInitialized )
        {
            // The start runs under the instance lock, so concurrent first requests start the
            // cleaner only once.
            CrystalImageCleaner.start( ( ( GenericServlet ) servlet )
                    .getServletContext(), 120000, 120000 );
            m_bInitialized = true;
        }
    }

    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response )
            throws IOException, ServletException, SDKException
    {

        init();

        String objIdStr = request.getParameter( "objId" );

        if ( objIdStr == null )
        {
            // A missing objId throws InvalidArg. A non-numeric objId throws NumberFormatException
            // from parseInt, outside the handlers below.
            throw new SDKException.InvalidArg();
        }
        int objId = Integer.parseInt( objIdStr );

        CrystalIdentity ident = ( CrystalIdentity ) request.getSession()
                .getAttribute( "CE_Session" );

        String props = "SI_PROGID, SI_FILES, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE";
        IInfoObject obj = null; 

        ITraversalLogic traversal = TraversalLogic.getInstance();

        try
        {
            obj = traversal.getInfoObject( ident.getInfoStore(),
                        objId, props );
        }
        catch ( SDKException.InvalidObjectID e )
        {
            // fall back to the latest successful instance of the parent object
            String parentIdStr = request.getParameter( "parentId" );
            if ( parentIdStr == null )
            {
                // Without a numeric parentId the original InvalidObjectID is rethrown.
                throw e;
            }
            int parentId;
            try
            {
                parentId = Integer.parseInt( parentIdStr );
            }
            catch ( NumberFormatException nfe )
            {
                throw e;
            }
            // parentId is an int here, so only digits enter the query text. The query picks the
            // child with SI_SCHEDULE_STATUS 1 that was updated most recently.
            String whereClause = " WHERE " + "SI_PARENTID" + " = " + parentId
                    + " AND " + "SI_SCHEDULE_STATUS" + " = "
                    + 1;
            String orderBy =  " ORDER BY " + "SI_UPDATE_TS" + " DESC";
            String query = "SELECT TOP 1 " + props + " FROM CI_INFOOBJECTS"
                    + whereClause + orderBy;
            IInfoObjects objects = ident.getInfoStore().query( query );

            if ( objects.size() == 1 )
            {
                obj = (IInfoObject)objects.get( 0 );
                // objIdStr now names the fallback instance, while objId still holds the requested
                // ID.
                objIdStr = new Integer( obj.getID() ).toString();
            }
            else
                throw new SDKException.InvalidObjectID( objId );
        }

        // check for localized obj
        String workspaceHeaderTitle;
        if ( LanguageUtils.isLocalizedObject( obj ) )
        {
            workspaceHeaderTitle = WebUtils.getObjectTitle( ident, obj, this
                    .getLocale( request ) );

            // On a language mismatch the object is fetched again with fewer properties. That
            // object decides the branch below, and objIdStr names it.
            if ( !LanguageUtils.isMatch( LanguageUtils.getLanguageCode( obj ),
                    this.getLocale( request ).toString() ) )
            {
                // match using language code failed.. use the language specific symbol
                objId = LanguageUtils.getLocalizedObjectID( obj.getID(), ident
                        .getInfoStore(), this.getLocale( request ) );

                // retrieve the appropriate object
                obj = traversal.getInfoObject( ident.getInfoStore(),
                        objId, "SI_PROGID, SI_FILES" );
                objIdStr = String.valueOf( objId );
            }
        }
        else
        {
            workspaceHeaderTitle = obj.getTitle();
        }

        try
        {
            // A missing SI_PROGID property throws NullPointerException here, which the generic
            // handler below turns into a ServletException.
            if ( "CrystalEnterprise.Report".equals( obj.properties().getProperty(
                    CePropertyID.SI_PROGID ).getValue() ) )
            {
                viewReport( request, response, ident, objIdStr,
                        workspaceHeaderTitle );

            }
            else
            {
                viewFormatInstance( request, response, obj, workspaceHeaderTitle );

            }
        }
        catch ( SDKException sdkex )
        {
            Locale locale = UserSettings.getLocale( request, ident );
            String errorStr = sdkex.getMessage( locale );
            throw new ServletException( errorStr );
        }
        catch ( Exception ex )
        {
            // Only the message is kept. The original exception is not attached as the cause.
            throw new ServletException( ex.getMessage() );
        }

        // The response has already been written, so there is no Struts forward.
        return null;
    }

    /**
     * View Report - this determines the correct report viewer based on user prefs and if
     * support is allowed
     * 
     * @param ident
     */
    protected void viewReport( HttpServletRequest request,
            HttpServletResponse response, CrystalIdentity ident, String id,
            String workspaceHeaderTitle ) throws Exception
    {
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute( "schema" );
        if ( schema == null )
        {
            // There's no Schema stored in the session, use the
            // cookie (if it exists)
            schema = new SchemaBean();
            schema.setPrefsFromCookie( request );
        }

        // get report viewer based on user prefs and if support assigned allows
        int ceVwr = ReportUtility.getReportViewerTypeFromPref( ident, schema,  request);

        // Content search does not use the ActiveX or Java viewers
        if ( "true".equals( request.getParameter( "isContentSearch" ) )
                && ( ( ceVwr == 0 ) || ( ceVwr == 4 ) ) )
        {
            ceVwr = 1;
        }

        if ( ( ceVwr == 0 )
                || ( ceVwr == 4 ) ) // activex or java viewer
        {

            // set the initial viewer string
            String strViewer = "";

            if ( ceVwr == 0 )
            {
                // default to control/activex
                strViewer = "actx";
            }
            else
            {
                strViewer = "java";
            }

            // The id is added without encoding. The init value becomes "actx" or "java" followed
            // by the encoded ":connect".
            String url = WebUtils.getContextPath( request ) + VIEWRPT_CWR + "?id="
                    + id + "&init=" + strViewer
                    + Encoder.encodeURL( ":connect" ) + "&apstoken="
                    + Encoder.encodeURL( ident.getWCALogonToken() );

            // pass the user's locale to the viewer
            url = url + "&language="
                    + UserSettings.getLocale( request, ident );
            if ( request.getParameter( "sf" ) != null )
            {
                url = url + "&sf="
                        + Encoder.encodeURL( request.getParameter( "sf" ) );
            }

            WebUtils.showInWorkspaceWithHeaderTitle( workspaceHeaderTitle, url,
                    request, response );

        }
        else
        {
            // redirect for DHTML viewers

            redirectToDHTMLViewer( request, response, ceVwr, id, workspaceHeaderTitle );
        }

    }

    protected void viewFormatInstance( HttpServletRequest request,
            HttpServletResponse response, IInfoObject obj, String workspaceHeaderTitle )
            throws SDKException, ServletException, IOException
    {
        // The first request only sets the header title and returns. The second request, carrying
        // titleIsSet, shows the content.
        if ( request.getParameter( "titleIsSet" ) == null )
        {
            // if the title is not set yet, switch to workspace view first to set title being
            // invoked during the second round
            WebUtils.setWorkspaceHeaderTitleFirst( workspaceHeaderTitle, request,
                    response );
            return;
        }

        String viewerUrl = WebUtils.getContextPath( request ) + VIEW_CONTENT;
        // append object id into the url
        viewerUrl += ( "?" + "objId" + "=" + obj.getID() );

        WebUtils.showInWorkspaceWithHeaderTitle( workspaceHeaderTitle, viewerUrl, request,
                response );
    }

    /**
     * Method to redirect to the DHTML viewer Since a client DHTML viewer can be specified
     * in the web.xml file, it will be used if present. If no such custom viewer
     * specified, use the default viewer
     * 
     * @param request
     * @param response
     * @param objectId
     * @throws IOException
     */
    protected void redirectToDHTMLViewer( HttpServletRequest request,
            HttpServletResponse response, int viewer, String objectId, String workspaceHeaderTitle )
            throws IOException
    {

        String viewerUrl = this.getServlet().getServletContext().getInitParameter("url.custom.report.viewer");
    	
        // An empty init parameter is treated like a missing one.
        if ( (viewerUrl == null) || ("".equals(viewerUrl))) //if no custom viewer set then use default
        	viewerUrl = VIEWRPT_DHTML;

        // The configured path is appended directly after the context path.
        viewerUrl = WebUtils.getContextPath( request ) + viewerUrl;
        // The whole incoming query string, if there is one, is appended after objId and ceVwr.
        viewerUrl += ( "?" + "objId" + "=" + objectId + "&"
                + "ceVwr" + "=" + viewer + "&init=connect"
                + ( request.getQueryString() != null ? "&" + request.getQueryString() : "" ) );

        // redirect to JSP with viewer param
        WebUtils.showInWorkspaceWithHeaderTitle( workspaceHeaderTitle, viewerUrl, request,
                response );
    }
}
