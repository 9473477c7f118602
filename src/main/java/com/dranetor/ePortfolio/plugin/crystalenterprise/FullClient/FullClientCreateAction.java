/*
 * Struts action that starts creation of a new full-client document for the logged-on identity. It
 * first requires both the licensing system property and the create-document right, otherwise it
 * sends the user to the no-access page. On success it redirects to a JSP, passing the request's
 * URL base as an encoded query parameter. Both paths write the response directly and return null
 * so Struts does no further forwarding.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FullClientCreateAction extends IdentityAwareAction
{

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
                                                     HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException, SDKException
    {
        // my pre-fetched information:
        String sEntry;
        // Identity stored under the CE_Session attribute, which SignupAction sets after a logon.
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        // The licensing property value is read as a Boolean and unboxed below to decide access.
        Boolean value = (Boolean) ident.getSession().getSystemInfoProperties()
                .getProperty(FullClientHelper.LICENSING_CAN_USE_FULLCLIENT).getValue();
        boolean enterpriseFullClientSupport = ((Boolean) value).booleanValue();
        // the full client must be licensed and the user must have the "Create Desktop Document" privilege
        if (!enterpriseFullClientSupport || !ident.getRights().isDeskiCreateDocumentAllowed())
        {
            WebUtils.gotoNoAccessPage(request, response);
            // Null tells Struts not to forward, because the response has already been handled.
            return null;
        }

        sEntry = request.getParameter("sEntry");
        String objIdStr = request.getParameter("objId");
        // When no schema is stored in the session, a new one is built from cookie preferences;
        // createFullClient repeats this lookup on its own.
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }

        createFullClient(request, response, objIdStr, ident, sEntry);
        return null;
    }

    /**
     * Redirects to the page that opens a new full client document.
     */
    protected void createFullClient(HttpServletRequest request, HttpServletResponse response,
                                    String objIdStr, CrystalIdentity ident, String sEntry)
            throws SDKException.InvalidArg, SDKException, IOException, ServletException
    {
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        FullClientUtility.getFullClientViewModeFromPref(ident, schema);
        // A missing parameter becomes an empty string so URLEncoder.encode is never given null.
        String sUrlBase = request.getParameter("sUrlBase");
        if (sUrlBase == null)
        {
            sUrlBase = "";
        }
        String sDocExt = "rep";

        // Relative path resolved against the action's URL; the base is form-encoded in UTF-8, so
        // "a b/c" becomes "a+b%2Fc".
        String url = "../plugin/crystalenterprise/FullClient/OpenZaboDocument.jsp?sUrlBase=" + URLEncoder.encode(sUrlBase, "UTF-8");

        response.sendRedirect(url);
    }
}
