/*
 * Saves the preferences submitted through AFPreferencesForm: after the same rights check as
 * GetPreferencesAction, it normalizes the checkbox fields to "true" or "false", writes them to the
 * schema bean and commits them. When the login-change flag is set, it tests the name and password
 * with a CMS logon and, on success, writes them to a server configuration class by reflection; on
 * failure it puts an error message in the session. Finally it includes either the requested
 * backURL or the preferences page into the response.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.applicationfoundation;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetPreferencesAction extends IdentityAwareAction

{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
                                                         ActionForm form,
                                                         HttpServletRequest request,
                                                         HttpServletResponse response)
            throws IOException, ServletException, SDKException
    {
        AFPreferencesForm afPreferencesForm = (AFPreferencesForm)form;
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

        if(!ident.isPreferencesShown() || !ident.getRights().isPrefsAllowed()) {
            WebUtils.gotoNoAccessPage(request, response);
            return null;
        }

        // get the schema bean
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
        // Same cookie fallback as GetPreferencesAction, so keys not set below start from the
        // values read from the cookies.
        if(schema == null) {
            // get the schema bean from the cookie.
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }

        // get style from the request
        String style = request.getParameter("DefaultStyle");
        // snap to grid; any non-empty value means true
        String snapGrid = afPreferencesForm.getAF_SnapToGrid();
        // Any non-empty value counts as ticked: "on" or even "false" becomes "true", while null or
        // "" becomes "false"; the same rule applies to the 508, flash and login-change fields
        // below.
        if (snapGrid == null || snapGrid.equals("")) snapGrid="false"; else snapGrid="true";

        // get Grid size
        String gridSize = afPreferencesForm.getAF_GridSize();

        // allow enable 508
        String enable508 = afPreferencesForm.getAF_Enable508();
        if (enable508 == null || enable508.equals("")) enable508="false"; else enable508="true";

        // allow enable flash
        String enableFlash = afPreferencesForm.getAF_EnableFlash();
        if (enableFlash == null || enableFlash.equals("")) enableFlash="false";
        else enableFlash="true";

        // allow enable login info change
        String loginInfoChange = afPreferencesForm.getAF_LoginInfoChange();
        if (loginInfoChange == null || loginInfoChange.equals("")) loginInfoChange = "false";
        else loginInfoChange = "true";

        // put the values in the schema object
        if(style != null && style.length() > 0) {
            // Only a non-empty DefaultStyle request parameter is saved, so a blank one never
            // overwrites AF_DefaultStyle here.
            schema.setPref("AF_DefaultStyle", style);
        }

        schema.setPref("AF_SnapToGrid", snapGrid);
        // Grid size and the three fields set after the flash flag are stored as submitted, without
        // normalization.
        schema.setPref("AF_GridSize", gridSize);
        schema.setPref("AF_Enable508", enable508);
        schema.setPref("AF_EnableFlash", enableFlash);
        schema.setPref("AF_DefaultBrowsing", afPreferencesForm.getAF_DefaultBrowsing());
        schema.setPref("AF_InitViewMode", afPreferencesForm.getAF_InitViewMode());
        schema.setPref("AF_DashboardScrollBar", afPreferencesForm.getAF_DashboardScrollBar());

        // commits the preferences.
        schema.commitPrefs(request,response);

        // unless goBack is "false", go back to the backURL after setting the prefs.
        String goBack = request.getParameter("goBack");
        String backURL = request.getParameter("backURL");

        // The message bundle is loaded before the login block because its catch needs the login
        // error text.
        Locale locale =  UserSettings.getLocale(request, ident);
        ResourceBundle resourceBundle = ResourceBundle.getBundle("resource.AppFoundationMsg", locale);

        // if login information is changed, validate it and save it to the server configuration.
        if (loginInfoChange.equals("true"))
        {
            String name = afPreferencesForm.getAF_LoginName();
            String password = afPreferencesForm.getAF_LoginPassword();
            String cmsName = ident.getSession().getCMSName();
            String authentication = ident.getSession().getUserInfo().getAuthenMethod();

            IEnterpriseSession es = null;

            try
            {
                // The logon only tests the submitted credentials against the current session's CMS
                // name and authentication method; any exception from it or from the saving steps
                // lands in the catch, and the session it opens is logged off in the finally block.
                es = CrystalEnterprise.getSessionMgr().logon( name, password, cmsName, authentication );

                // if it is okay, save the information to the server configuration.
                if ( es != null && name != null && !name.equals("") )
                {
                    Class     classHandle;
                    Method    methodHandle;

                    classHandle = Class.forName("com.torvevia.serverconfig.BOServerConfig");

                    methodHandle = classHandle.getMethod("setUser", new Class[]{String.class} );
                    methodHandle.invoke( null, new Object[]{ name } );
                    methodHandle = classHandle.getMethod("putPassword", new Class[]{String.class} );
                    methodHandle.invoke( null, new Object[]{ password } );
                    // write is invoked only after both setters, so it sees the new name and
                    // password.
                    methodHandle = classHandle.getMethod("write", null );
                    methodHandle.invoke( null, null );

                    // check whether the error is occurred before; if yes, remove it from the session.
                    HttpSession sess = request.getSession();
                    // A successful save clears an error left in the session by an earlier failed
                    // attempt.
                    Object err = sess.getAttribute("AF_LoginInfoError");
                    if (err != null)
                    {
                        sess.removeAttribute("AF_LoginInfoError");
                    }
                }

            }
            catch(Exception e) {
                HttpSession sess = request.getSession();
                sess.setAttribute("AF_LoginInfoError", resourceBundle.getString("af.prefs.initialization.login.error"));
                // Forcing goBack to "false" makes the code below redisplay the preferences page
                // instead of backURL.
                goBack = "false";
            }
            finally
            {
                if (es != null)
                {
                    es.logoff();
                }
            }
        }

        // Falls back to the preferences page when goBack is "false", backURL is missing or empty,
        // or backURL points into WEB-INF or META-INF.
        if("false".equals(goBack) || (backURL == null || backURL.length()==0) || !isDispatchablePath(backURL)) {
            backURL = "/InfoView/CrystalEnterprise_AF/getPreferences.do";
        }
         request.getRequestDispatcher(backURL).include(request,response);

        return null;
    }

    /**
     * Strips the query, URL-decodes, turns backslashes into slashes and uppercases before the
     * check, so encoded or mixed-case forms are caught: "/a/%77eb-inf\x.jsp?q=1" decodes to
     * "/a/web-inf\x.jsp", becomes "/A/WEB-INF/X.JSP" and is rejected.
     */
    private static boolean isDispatchablePath(String path)
    {
        int query = path.indexOf('?');
        String p = (query >= 0) ? path.substring(0, query) : path;
        try {
            p = URLDecoder.decode(p, "UTF-8");
        } catch (Exception e) {
            // Malformed escapes such as "%zz" make decode throw, and such a path is rejected.
            return false;
        }
        // Locale.ENGLISH keeps the uppercasing independent of the server's default locale.
        p = p.replace('\\', '/').toUpperCase(Locale.ENGLISH);
        return p.indexOf("WEB-INF") < 0 && p.indexOf("META-INF") < 0;
    }
}
