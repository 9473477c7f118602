/*
 * Renders the button bar for the logon view: ButtonUtil builds the button list for the mapping's
 * parameter, the list and a true useLogonStyle flag are stored as request attributes, and the
 * "default" forward's page is included to draw them.
 */
package com.dranetor.ePortfolio.framework.common;

import com.dranetor.ePortfolio.framework.buttons.ButtonUtil;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogonButtonsAction extends AutoWrapExceptionAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        List buttonList = ButtonUtil.getButtons(request, mapping.getParameter());
        request.setAttribute("buttons", buttonList);
        request.setAttribute("useLogonStyle", Boolean.TRUE);
        // Include, rather than forward, writes into the current response; the null return then
        // stops Struts from forwarding.
        request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);
        return null;
    }
}
