package com.dranetor.ePortfolio.framework.preference;

import com.dranetor.client.logic.util.conversion.TimeZoneConversion;
import com.dranetor.ePortfolio.framework.common.AFHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetPreferencesAction extends IdentityAwareAction
{

    protected ActionForward autoWrapExceptionPerform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException, SDKException
    {

        //The ActionForm that contains all the preference values.
        PreferencesForm prefForm = (PreferencesForm) form;

        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        SchemaBean schema = null;

        // check whether user has preferences rights.
        boolean hasPrefRights =
            ident.isPreferencesShown() && ident.getRights().isPrefsAllowed();
        // Both flags are required, and the check runs before any preference is read or written.
        if (!hasPrefRights)
        {
            WebUtils.gotoNoAccessPage(request, response);
            return null;
        }

        //Save preferences to session.
        schema = (SchemaBean) request.getSession().getAttribute("schema");
        // With no schema in session, values are first loaded from the cookie, so anything the form
        // does not set keeps its stored value.
        if (schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        setPrefs(request, ident, schema, prefForm);
        // Committed only after every setPref, so all changes are written together.
        schema.commitPrefs(request, response);

        //Recurse to the preference/get.do page or another page
        //as based on the 'back' parameter.
        String back = request.getParameter("goBack");
        String backURL = request.getParameter("backURL");
        String url = "/InfoView/preference/get.do";
        // goBack "false" always returns to the preference page. Otherwise backURL is used only
        // when it is non-empty and passes isIncludablePath.
        if (!"false".equals(back) && (backURL != null) && (backURL.length() != 0)
            && isIncludablePath(request, backURL))
        {
            url = backURL;
        }//end if
        // The target is included into this response, and returning null tells Struts there is
        // nothing more to forward.
        request.getRequestDispatcher(url).include(request, response);
        return null;
    }

    /**
     * Accepts backURL only when its path stays out of parent directories and WEB-INF/META-INF. The
     * query is dropped, the path is URL-decoded, backslashes become slashes, relative paths are
     * resolved and the result is normalized before segments are checked. Any decoding or URI error
     * rejects it.
     */
    private static boolean isIncludablePath(HttpServletRequest request, String path)
    {
        String target = path;
        int query = target.indexOf('?');
        if (query >= 0)
            target = target.substring(0, query);
        try
        {
            // Decoding comes before the checks so that percent-encoded dots or names are checked
            // in their plain form. A malformed % escape throws IllegalArgumentException and
            // rejects the path.
            target = URLDecoder.decode(target, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return false;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
        // Backslashes count as separators so that a segment between them still reaches the split
        // below.
        target = target.replace('\\', '/');
        if (!target.startsWith("/"))
        {
            String current = request.getServletPath();
            int slash = (current == null) ? -1 : current.lastIndexOf('/');
            // A relative path is resolved against the folder of the current servlet path, e.g.
            // "/preference/set.do" plus "x.jsp" gives "/preference/x.jsp". With no slash or no
            // servlet path, "/" is used.
            target = (slash >= 0 ? current.substring(0, slash + 1) : "/") + target;
        }
        String normalized;
        try
        {
            // normalize() drops "." and folds "a/.." pairs, but a ".." with nothing before it to
            // fold stays in the path, e.g. "/a/../../b" becomes "/../b". The loop below then
            // rejects it.
            normalized = new URI(null, null, target, null).normalize().getPath();
        }
        catch (URISyntaxException e)
        {
            return false;
        }
        if (normalized == null)
            return false;
        String[] segments = normalized.split("/");
        for (int i = 0; i < segments.length; i++)
        {
            String segment = segments[i];
            // Path parameters after ';' and surrounding blanks are removed so that "WEB-INF;x" or
            // " WEB-INF" still match.
            int semi = segment.indexOf(';');
            if (semi >= 0)
                segment = segment.substring(0, semi);
            segment = segment.trim();
            if (segment.equals("..") || segment.equalsIgnoreCase("WEB-INF")
                || segment.equalsIgnoreCase("META-INF"))
                return false;
        }
        return true;
    }

    /**
     * Copies form values into the schema. It sets the request attribute refreshHPToolbar to "true"
     * when the viewer mode, dashboard navigation or locale changes.
     */
    protected void setPrefs(
        HttpServletRequest request,
        CrystalIdentity ident,
        SchemaBean schema,
        PreferencesForm prefForm)
    {
        //show display well cookies
        schema.setPref("dv0", prefForm.getDv0() ? "1" : "0");
        schema.setPref("dv1", prefForm.getDv1() ? "1" : "0");
        schema.setPref("dv2", prefForm.getDv2() ? "1" : "0");
        schema.setPref("dv4", prefForm.getDv4() ? "1" : "0");
        schema.setPref("dv5", prefForm.getDv5() ? "1" : "0");

        // Installed Viewer
        String newViewPref = new Integer(prefForm.getVwm()).toString();
        // "2" counts as the stored value when none exists, so choosing 2 the first time flags no
        // refresh.
        String oldViewPref = schema.getPref(PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT);
        if (!newViewPref.equals(oldViewPref)) {
        	schema.setPref("vwm", newViewPref);
        	request.setAttribute("refreshHPToolbar", "true");  //indicate that pv option is changed.
        }

        // Default view
        int viewValue = prefForm.getView ();
        // For -4 and -5 the stored view is the folder or category id, not the marker value.
        if(viewValue == Integer.parseInt(PreferenceConstants.INITIAL_VIEW_FOLDER))
            schema.setPref("view", new Integer( prefForm.getFolderId() ).toString());
        else if(viewValue == Integer.parseInt(PreferenceConstants.INITIAL_VIEW_CATEGORY))
            schema.setPref( "view", new Integer( prefForm.getCategoryId() ).toString());
        else if(viewValue == -11)
        {
            // AF_INITIAL_VIEW is the key for the Hotlink area that launches the Corporate Dashboard
            // This property stores the fileid of the selected Corporate Dashboard, i.e., prefForm.getCorpName()
            int corpIDInt =  -1;
            try
            {
                 corpIDInt = AFHelper.getCorporateDashboardID( prefForm.getCorpName(), ident.getInfoStore());
            }
            catch (SDKException exSdk)
            {
                // keep -1 when the dashboard id can't be looked up
            }
            schema.setPref( "AF_INITIAL_VIEW", "" + corpIDInt );

            // Just set to corporate view if it is the default view.
            schema.setPref( "view", "-11");
        }
        else if(viewValue == -12)
        {
            // AF_INITIAL_VIEW is the key for the Hotlink area that launches the dashboard
            // This property stores the selected personal dashboard, i.e., prefForm.getPersonalName()
            String personalName =  prefForm.getPersonalName();
            // A missing personal name stores "-1", the same value used when the corporate lookup
            // fails.
            if( personalName == null || personalName.equals(""))
                personalName =  "-1";

            schema.setPref( "AF_INITIAL_VIEW", "" + personalName );

            // Just set to personal view if it is the default view.
            schema.setPref( "view", "-12");
        }
        else
            schema.setPref( "view", new Integer( prefForm.getView() ).toString() );

        // Default navigation
        schema.setPref("defaultnav", prefForm.getDefaultnav());

        // Without this license, mdb and ndb keep whatever was stored before.
        boolean bDashboardManagerLicense = ident.isDashboardManagerEnabled();
        if (bDashboardManagerLicense)
        {
            // Default view for Dashboard
            if(prefForm.getMdb() == -2)
                schema.setPref("mdb", new Integer(prefForm.getMyDashboardId()).toString());
            else
            schema.setPref("mdb", new Integer(prefForm.getMdb()).toString());
            String newDashBoard = prefForm.getNdb();
            // Default navigation for Dashboard
            if (newDashBoard == null || newDashBoard.equals(""))
                newDashBoard =  "infoview";
            // newDashBoard is never empty, so the "" default means the first save always flags a
            // refresh.
            String oldPref = schema.getPref("ndb", "");
            if (!newDashBoard.equals(oldPref)) {
                schema.setPref("ndb", newDashBoard);
                request.setAttribute("refreshHPToolbar", "true");
                //indicate previous navigation and current navigation is different
            }
        }
        // Reports per page allowed
        schema.setPref("rpp", new Integer(prefForm.getRppa()).toString());

        //Time zone
        schema.setTimeZone( TimeZoneConversion.convertToTimeZone(prefForm.getZone()) );

        //Locale
        if (!prefForm.getLocale().equals(schema.getUserLocaleId())) {
           // The refresh is flagged only when the form locale differs from the stored one.
           request.setAttribute("refreshHPToolbar", "true");     //indicate locale is changed.
           schema.setUserLocaleId( prefForm.getLocale() );
        }//end if

        // store client's session end mode like: none, dialog, auto_session_logoff
        schema.setPref("clientsessionendmode", prefForm.getClientSessionEndMode());

    }
}
