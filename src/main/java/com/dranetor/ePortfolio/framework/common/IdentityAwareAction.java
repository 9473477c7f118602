/*
 * Gates Struts actions on a valid session identity: perform runs the inherited action only when
 * CrystalIdentity.checkIdentity passes, and otherwise sends the user to logon. Before sending them
 * there, it records the servlet path and the serialized form as the request attributes "CE_Action"
 * and "CE_Action_Form". At the start of perform, a serializable form is repopulated from
 * "CE_Action_Form" whenever that attribute is present.
 */
package com.dranetor.ePortfolio.framework.common;

import com.dranetor.webapp.util.html.CookieHelper;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IdentityAwareAction extends AutoWrapExceptionAction
{
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        ActionForward forward = null;
        if (request.getAttribute("CE_Action_Form")!=null && form instanceof ISerializableForm)
            ((ISerializableForm)form).populate((String)request.getAttribute("CE_Action_Form"));

        if (CrystalIdentity.checkIdentity(request)) {
            forward = super.perform(mapping, form, request, response);
        } else {
            String serializedForm="";

            if (form instanceof ISerializableForm)
                serializedForm = ((ISerializableForm)form).getSerialized();

            String currentAction = request.getServletPath();
            request.setAttribute("CE_Action", currentAction);
            request.setAttribute("CE_Action_Form", serializedForm);

            Cookie[] cookies = request.getCookies();
            String vintelaSSO = CookieHelper.getCookieValue(cookies, "VINTELASSO");
            // When the VINTELASSO cookie is exactly "true", the logon page is loaded by client
            // script into the top window, so the whole frame set is replaced rather than a single
            // frame.
            if("true".equals(vintelaSSO)) {
                String cmd = "top.location = '../.." + mapping.findForward("logon").getPath() + "';";
                WebUtils.redirectToClientScript(cmd, request, response);
                return null;
            }
            else {
                forward = mapping.findForward("logonForm");
            }
        }
        return forward;
    }

    protected CrystalIdentity getIdentity(HttpServletRequest request)
    {
        // Reads the same "CE_Session" attribute the identity check uses; it returns null when the
        // session has no such attribute.
        return (CrystalIdentity) request.getSession().getAttribute("CE_Session");
    }
}
