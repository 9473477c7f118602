/*
 * Saves the user's full-client view-mode preference and then writes a follow-up page into the same
 * response. It first checks session rights and loads the preference schema from the session or
 * from cookies. It then stores the form's view mode and commits the preferences. Finally it
 * includes the requested back URL, or the preferences page if the caller asked not to go back or
 * `isIncludablePath` rejects the path.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetPreferencesAction extends IdentityAwareAction {
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, 
            ActionForm form, 
            HttpServletRequest request, 
            HttpServletResponse response) throws IOException, ServletException, SDKException {
        FullClientPreferencesForm prefForm = (FullClientPreferencesForm) form;
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        // Both the session's preferences flag and the prefs right must be true; otherwise the
        // no-access page is written and null stops Struts from forwarding.
        if (!ident.isPreferencesShown() || !ident.getRights().isPrefsAllowed()) {
            WebUtils.gotoNoAccessPage(request, response);
            return null;
        } 

        // Without a session schema, a fresh one is filled from request cookies so that committing
        // does not drop the other stored preferences.
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        } 

        schema.setOtherPref("DOCUMENT_DIViewTechno", prefForm.getViewMode());
        schema.commitOtherPrefs(request, response);
        
        String goBack = request.getParameter("goBack");
        String forwardPath = request.getParameter("backURL");

        // fall back to the preferences page when no usable back URL was given
        if ("false".equals(goBack) || forwardPath == null || forwardPath.length() == 0
                || !isIncludablePath(request, forwardPath)) {
            forwardPath = "/InfoView/CrystalEnterprise_FullClient/getPreferences.do";
        }

        // An include is used instead of a forward, and returning null tells Struts that the
        // response is already complete.
        request.getRequestDispatcher(forwardPath).include(request, response);
        // the response has already been written by the include
        return null;
    }

    /**
     * Normalises the path by dropping the query and turning backslashes into slashes, then
     * resolves a relative path against the current servlet path's directory. It then walks the
     * segments while tracking depth. For example, "../x" from "/a/b.do" becomes "/a/../x" with
     * depths 1, 0, 1, so it is accepted, while "/../x" drops to -1 and is rejected.
     */
    private static boolean isIncludablePath(HttpServletRequest request, String path) {
        int end = path.indexOf('?');
        String p = (end >= 0 ? path.substring(0, end) : path).replace('\\', '/');
        if (!p.startsWith("/")) {
            String servletPath = request.getServletPath();
            if (servletPath != null) {
                p = servletPath.substring(0, servletPath.lastIndexOf('/') + 1) + p;
            }
        }
        String[] segments = p.split("/");
        int depth = 0;
        for (int i = 0; i < segments.length; i++) {
            String seg = segments[i];
            // Matrix parameters are cut off so that "WEB-INF;x" is still recognised as WEB-INF.
            int param = seg.indexOf(';');
            if (param >= 0) {
                seg = seg.substring(0, param);
            }
            if (seg.length() == 0 || ".".equals(seg)) {
                continue;
            }
            if ("..".equals(seg)) {
                depth--;
                if (depth < 0) {
                    return false;
                }
                continue;
            }
            // Only a top-level WEB-INF or META-INF is refused, so "/a/WEB-INF" passes at depth 1.
            if (depth == 0 && ("WEB-INF".equalsIgnoreCase(seg) || "META-INF".equalsIgnoreCase(seg))) {
                return false;
            }
            depth++;
        }
        return true;
    }
}
