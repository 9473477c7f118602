package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.sdk.exception.SDKException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Renders a toolbar of buttons over the Program pages.
 */
public class ProgramButtonsAction extends AutoWrapExceptionAction {
    /**
     * Renders the button bar.
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws java.io.IOException
     * @throws javax.servlet.ServletException
     * @throws com.dranetor.sdk.exception.SDKException
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException, SDKException {

        // retrieve the visible buttons list
        java.util.List buttonList = com.dranetor.ePortfolio.framework.buttons.ButtonUtil.getButtons(request,
                mapping.getParameter());

        // push the buttons list into the request scope
        request.setAttribute("buttons", buttonList);
        request.setAttribute("useLogonStyle", Boolean.FALSE);

        // include the buttons page to render the buttons
        request.getRequestDispatcher(mapping.findForward("programButtons").getPath()).include(request, response);

        return null;
    }
}
