package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * Sets the Report Settings viewer preferences.
 */

public class SetReportPrefsAction extends IdentityAwareAction
{

    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response )
            throws IOException, ServletException, SDKException
    {

        // verify form type
        ReportPreferencesForm prefForm = (ReportPreferencesForm)form;

        HttpSession session = request.getSession();
        // The identity stored under "CE_Session" must be present, or the rights check below
        // throws.
        CrystalIdentity ident = (CrystalIdentity)session
                .getAttribute( "CE_Session" );
        SchemaBean schema = null;

        // Determine if preferences are available
        if ( ( ident.isPreferencesShown() ) && ( ident.getRights().isPrefsAllowed() ) )
        {

            // get Schema from session
            schema = (SchemaBean)session.getAttribute( "schema" );
            // A schema built from the cookie is not stored back in the session here. commitPrefs
            // does the saving.
            if ( schema == null )
            {
                // There's no Schema stored in the session, use the
                // cookie (if it exists)
                schema = new SchemaBean();
                schema.setPrefsFromCookie( request );
            }

            // set preference values
            schema.setPref( "vwr", new Integer( prefForm.getVwr() ).toString() );
            schema.setPref( "dvprint", prefForm.getDvprint() );
            schema.setPref( "unit", prefForm.getUnit() );
            schema.setPref("dpi", Integer.toString(prefForm.getDpi()));
          

            // save changes
            schema.commitPrefs( request, response );

            // Base the forward on the "goBack" and
            // "backURL" request parameters.
            String goBack = request.getParameter( "goBack" );
            String forwardPath = request.getParameter( "backURL" );
            // The default preferences page is used when goBack is "false", backURL is missing or
            // empty, or backURL fails isIncludablePath.
            if ( "false".equals( goBack )
                    || ( forwardPath == null || forwardPath.length() == 0 )
                    || !isIncludablePath( forwardPath ) )
                forwardPath = "/InfoView/CrystalEnterprise_Report/getPreferences.do";

            // Since this is a non-workspace action, we have to include the result
            // ourselves
            request.getRequestDispatcher( forwardPath ).include( request, response );

            // no forward
            return ( null );
        }

        // No preferences to change
        // forward back to No Access Page.
        WebUtils.gotoNoAccessPage( request, response );
        return null;
    }

    /**
     * Returns false for paths that leave the web application root or point into
     * the WEB-INF or META-INF folders.
     */
    private static boolean isIncludablePath( String path )
    {
        String p = path;
        int q = p.indexOf( '?' );
        if ( q >= 0 )
            p = p.substring( 0, q );
        // Lower-casing with Locale.ENGLISH keeps the case of "i" the same whatever the default
        // locale is. For example, "/x/WEB-INF\\a.jsp" is rejected.
        p = p.replace( '\\', '/' ).toLowerCase( Locale.ENGLISH );
        String[] segments = p.split( "/" );
        for ( int i = 0; i < segments.length; i++ )
        {
            String s = segments[i];
            // Segment parameters after ';' are dropped and spaces are trimmed, so "..;x" and " ..
            // " are both treated as "..".
            int semi = s.indexOf( ';' );
            if ( semi >= 0 )
                s = s.substring( 0, semi );
            s = s.trim();
            if ( "..".equals( s ) || "web-inf".equals( s ) || "meta-inf".equals( s ) )
                return false;
        }
        return true;
    }

}
