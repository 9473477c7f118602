/*
 * Static helpers shared by the logon and password-change actions: they choose where a user lands
 * after logon, build and store the preference bean, tear down a session's identity, start cookies
 * and cached attributes, and check that a referer names a mapped action. They share state through
 * the HTTP session. loadScheme stores the bean under "schema", and gotoInitialView reads
 * preferences through SchemaBean.getCurrent(request). cleanupIdentity reads the identity stored
 * under "CE_Session", which cleanupWebSessionVariables removes. If both are used, cleanupIdentity
 * must run first; otherwise it finds null and neither releases tokens nor logs off.
 */
package com.dranetor.ePortfolio.framework.logon;

import com.dranetor.ePortfolio.framework.common.CEClientConstants;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.webapp.util.html.CookieHelper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Helper class for common logon and logoff actions.
 * <p>
 */
public class LogonUtility
{

    /**
     * Constant to be used to check whether the user has logon rights for the
     * portal.
     */
    protected final static String LICENSING_PORTAL = "SI_ENABLE_PORTAL";

    /**
     * Helper method to forward the user to initial page.
     */

    protected static ActionForward gotoInitialView(CrystalIdentity ident, ActionMapping mapping, HttpServletRequest request) throws SDKException
    {
        // Each branch below builds a new non-redirect forward from this "main" path by appending
        // query parameters.
        ActionForward result = mapping.findForward("main");

        SchemaBean schema = SchemaBean.getCurrent(request);

        // The "view" preference defaults to "0". Only "-11" and "-12" enter the AF branch, and
        // "AF_InitViewMode" defaults to "normal".
        String prefId =  schema.getPref("view", "0");
        String afViewMode = schema.getPref("AF_InitViewMode", "normal");

        ServletContext ctxt = request.getSession().getServletContext();
        if (prefId.equals("-11") || prefId.equals("-12"))
        {
            // The AF start view is used only when AF is installed for this session; otherwise the
            // AF preferences are reset and control falls through to the ordinary initial view.
            if(CEClientConstants.isAFInstalled(ctxt, ident.getSession())){
                String afInitViewId = schema.getPref("AF_INITIAL_VIEW");
                String mode = afViewMode.equals("full") ? "&afViewMode=full" : "";
                // For example, prefId "-11" with mode "full" gives "<main
                // path>?af=true&afViewMode=full&objId=<AF_INITIAL_VIEW>", while "-12" with
                // "normal" gives "<main path>?af=false&objId=<AF_INITIAL_VIEW>".
                String id = prefId.equals("-11") ? "true" : "false";
                result = new ActionForward(result.getPath()
                                                                   + "?"
                                                                   + "af"
                                                                   + "=" + id
                                                                   + mode


                                                                   + "&"
                                                                   + "objId"
                                                                   + "=" + afInitViewId, false);

                return result;
            }else{	//AF Not Installed	

                // Blanks the AF initial view and sets "view" back to "0", replacing the AF choice
                // that could not be honoured.
                schema.setPref("AF_INITIAL_VIEW", "");	
                schema.setPref("view", "0");		
            }

        }
        // This is the ordinary case, and also the AF case when AF is not installed: the identity
        // supplies the initial object id, and only objId is appended.
        prefId = schema.getInitialViewId(ident);
        result = new ActionForward(result.getPath() + "?"+"objId" + "=" + prefId, false);

        return result;
    }

    /**
     * Helper method to create the schema bean
     */
    protected static void loadScheme(HttpServletRequest request, HttpServletResponse response, CrystalIdentity ident) throws SDKException
    {
        // create SchemaBean object
        SchemaBean schema = new SchemaBean();
        // Preferences are loaded into the bean before it is published in the session, so the
        // stored bean is already filled.
        schema.setPrefsFromAPS(request, response);
        // Locks the session object while the bean is stored under "schema".
        synchronized (request.getSession())
        {
            request.getSession().setAttribute("schema", schema);
        }
        // The identity imports legacy preferences from the bean only after the bean is in the
        // session.
        ident.importLegacyPreferences(schema);
    }

    /**
     * Helper method to cleanup the CrystalIdentity object This includes: -
     * Release all logon tokens - Logoff

     */
    protected static void cleanupIdentity(HttpServletRequest request)
    {
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        if (ident != null)
        {
            try
            {
                // Tokens are released first. A failure here is ignored, so the logoff check below
                // still runs.
                ident.releaseLogonTokens();
            } catch (SDKException e)
            {/* */}

            String ivsExitPage = CookieHelper.getCookieValue(request.getCookies(), "ivsExitPage");
            String ivsEntSessionVar = CookieHelper.getCookieValue(request.getCookies(), "ivsEntSessionVar");
            // The session is logged off only when either IVS start cookie is missing or empty.
            // When both are set, the enterprise session stays logged on, although its tokens were
            // released.
            if (ivsExitPage == null || ivsExitPage.length() == 0 || ivsEntSessionVar == null || ivsEntSessionVar.length() == 0)
            {
                // the IVS start cookies are not set, so log the user off
                try
                {
                    ident.getSession().logoff();
                } catch (Exception e)
                {/* */
                }
            }
        }
    }

    /**
     * Helper method to blanket remove the start cookies that may be used by IVS
     * @param response The response to remove the cookies from
     */
    protected static void cleanupStartCookies(HttpServletResponse response)
    {
        // Delete session cookies
        CookieHelper.addHttpOnlyCookie(response, "ivsExitPage", "", "/", 0);
        // Overwrites the same two cookie names that cleanupIdentity checks, with an empty value,
        // path "/" and age 0.
        CookieHelper.addHttpOnlyCookie(response, "ivsEntSessionVar", "", "/", 0);
    }

    /**
     * Helper method to blanket remove the web session http variables. This is
     * primarily used for logon and logoff.
     * 
     */
    protected static void cleanupWebSessionVariables(HttpServletRequest request)
    {
        // Removes cached forms, tree sources and states, the identity "CE_Session" and the
        // preference bean "schema"; under the servlet API, removing a name that is not bound does
        // nothing.
        request.getSession().removeAttribute("AdvancedSearchReportForm");
        request.getSession().removeAttribute("afInfo");
        request.getSession().removeAttribute("categoryTreeSrc");
        request.getSession().removeAttribute("categoryTreeState");
        request.getSession().removeAttribute("CE_Session");
        request.getSession().removeAttribute("errorMsg");
        request.getSession().removeAttribute("folderTreeSrc");
        request.getSession().removeAttribute("folderTreeState");
        request.getSession().removeAttribute("FullClientScheduleForm");
        request.getSession().removeAttribute("FullClientScheduleForm");
        request.getSession().removeAttribute("myDashboardTreeSrc");
        request.getSession().removeAttribute("myInfoViewTreeSrc");
        request.getSession().removeAttribute("objectpackageScheduleForm");
        request.getSession().removeAttribute("objUserSettings");
        request.getSession().removeAttribute("organizeCategoriesTreeSrc");
        request.getSession().removeAttribute("organizeFolderTreeSrc");
        request.getSession().removeAttribute("programScheduleForm");
        request.getSession().removeAttribute("propertiesTreeSrc");
        request.getSession().removeAttribute("propertiesTreeState");
        request.getSession().removeAttribute("publicationScheduleForm");
        request.getSession().removeAttribute("publicationTestModeForm");
        request.getSession().removeAttribute("saveFolderTreeSrc");
        request.getSession().removeAttribute("saveFolderTreeSrc");
        request.getSession().removeAttribute("saveFolderTreeState");
        request.getSession().removeAttribute("saveFolderTreeState");
        request.getSession().removeAttribute("scheduleForm");
        request.getSession().removeAttribute("schema");
        request.getSession().removeAttribute("selectCategoriesTreeSrc");
        request.getSession().removeAttribute("selectFolderTreeSrc");
        request.getSession().removeAttribute("selectPubDocTreeSrc");
        request.getSession().removeAttribute("sendToForm");
        request.getSession().removeAttribute("startCategoryTreeSrc");
        request.getSession().removeAttribute("startFolderTreeSrc");
        request.getSession().removeAttribute("webiScheduleForm");
        request.getSession().removeAttribute("widtoken");
        request.getSession().removeAttribute("ReportEngines");
        request.getSession().removeAttribute("errstack");

        // remove report application session data
        request.getSession().removeAttribute("CE_ENTERPRISESESSION");
        // Drops report database logon credentials and parameter values kept for the report
        // application.
        request.getSession().removeAttribute("REPORT_DB_LOGON_CREDENTIALS");
        request.getSession().removeAttribute("REPORT_PARAMETER_VALUES");

        request.getSession().removeAttribute("schema");
        request.getSession().removeAttribute("CE_Session");
        request.getSession().removeAttribute("rptsource");
        request.getSession().removeAttribute("UserSettings_Locale");
    }

    /**
     * Tells whether the referer that a logon form carries names an action of this application, the
     * only kind of page that a logon or a password change goes on to.
     */
    protected static boolean isActionPath(ActionMapping mapping, String referer)
    {
        // The ".d o" suffix is stripped and the rest is looked up as a mapped action path. For
        // example, "/logon.do" becomes "/logon" and passes only if that action is configured.
        // "a/b.do" fails unless "a/b" is mapped, and null fails without a lookup.
        return referer != null && referer.endsWith(".do")
            && mapping.getModuleConfig().findActionConfig(referer.substring(0, referer.length() - 3)) != null;
    }
}
