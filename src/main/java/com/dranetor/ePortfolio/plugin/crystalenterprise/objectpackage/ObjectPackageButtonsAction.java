/*
 * Renders a button bar inside another page. It fetches the buttons configured for the mapping's
 * parameter, stores them in request attributes, then includes the view mapped to the
 * objectpackageButtons forward.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.ePortfolio.framework.buttons.ButtonUtil;
import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Produces the list of buttons that should appear.
 * <p/>
 * We call ButtonUtil to generate the list of buttons that are associated with the action mapping's parameter.
 */
public class ObjectPackageButtonsAction extends AutoWrapExceptionAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
                                                     HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, SDKException
    {
        List buttonList = ButtonUtil.getButtons(request, mapping.getParameter());

        // The included view reads the list under the attribute name "buttons", and useLogonStyle
        // is set explicitly to false.
        request.setAttribute("buttons", buttonList);
        request.setAttribute("useLogonStyle", Boolean.FALSE);
        // The view is included rather than forwarded, so its output is added to the current
        // response.
        request.getRequestDispatcher(mapping.findForward("objectpackageButtons").getPath()).include(request, response);
        // A null ActionForward tells Struts the response is already complete, so no further
        // forward takes place.
        return null;
    }
}
