/*
 * Serves the preferences page: after a rights check it copies stored preference values into the
 * AFPreferencesForm, adds the login name from a server configuration class reached by reflection,
 * and includes the preferences JSP straight into the response. The preference keys read here are
 * the ones SetPreferencesAction writes, each with a default used when nothing is stored, such as
 * "folder" for AF_DefaultBrowsing.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.applicationfoundation;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class that handles requests for rendering the preferences page
 */
public class GetPreferencesAction extends IdentityAwareAction

{
    
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        AFPreferencesForm prefForm = (AFPreferencesForm) form;
        CrystalIdentity ident = (CrystalIdentity) request.getSession()
                .getAttribute("CE_Session");

        // Both the preferences-shown flag and the prefs right are required; failing either sends
        // the no-access page and returns null, so Struts does no further forwarding.
        if (!ident.isPreferencesShown() || !ident.getRights().isPrefsAllowed()) {
            WebUtils.gotoNoAccessPage(request, response);
            return (null);
        }

        if (ident.isPreferencesShown() && ident.getRights().isPrefsAllowed()) {
            // get the schema bean
            SchemaBean schema = (SchemaBean) request.getSession().getAttribute(
                    "schema");
            // With no schema bean in the session, a fresh one is filled from the request cookies;
            // it is not put back into the session here.
            if (schema == null) {
                // get the schema bean from the cookie.
                schema = new SchemaBean();
                schema.setPrefsFromCookie(request);
            }

            // read the stored preferences into the form
            String value = schema.getPref("AF_DefaultBrowsing", "folder");
            prefForm.setAF_DefaultBrowsing(value);
            value = schema.getPref("AF_Enable508", "false");
            prefForm.setAF_Enable508(value);
            value = schema.getPref("AF_EnableFlash", "false");
            prefForm.setAF_EnableFlash(value);
            value = schema.getPref("AF_GridSize", "none");
            prefForm.setAF_GridSize(value);
            value = schema.getPref("AF_SnapToGrid", "false");
            prefForm.setAF_SnapToGrid(value);
            value = schema.getPref("AF_InitViewMode", "normal");
            prefForm.setAF_InitViewMode(value);
            value = schema.getPref("AF_DashboardScrollBar", "true");
            prefForm.setAF_DashboardScrollBar(value);
            // The change-login flag always starts as "false", so SetPreferencesAction only tries a
            // logon when the submitted form carries a non-empty value for it.
            prefForm.setAF_LoginInfoChange("false");

            // read the login information from the server configuration, if available
            try
            {
                Class classHandle;
                Method methodHandle;
                String userName;

                // Reached by reflection, so a missing class or method only lands in the empty
                // catch below; the form's login name and password then keep whatever they held
                // before.
                classHandle = Class.forName("com.torvevia.serverconfig.BOServerConfig");

                methodHandle = classHandle.getMethod("getUser", null );
                // A null target means getUser is invoked as a static method.
                userName = (String) methodHandle.invoke( null, null );

                methodHandle = classHandle.getMethod("getPassword", null );
                methodHandle.invoke( null, null );

                prefForm.setAF_LoginName(userName);
                // The password field is always sent back empty, whatever getPassword returned.
                prefForm.setAF_LoginPassword("");               
            }
            catch (Exception e4)
            {
            }

            // Write the Prefs UI to the output
            request
                    .getRequestDispatcher(
                            "/InfoView/plugin/crystalenterprise/applicationfoundation/applicationfoundationprefs.jsp")
                    .include(request, response);
            // Null because the JSP output was already written by the include above.
            return null;
        } else {
            return mapping.findForward("norights-main");
        }
    }

}
