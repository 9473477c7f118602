package com.dranetor.ePortfolio.framework.preference;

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

/**
 * This action allows the user to choose a new my dashboard.
 */
public class ChooseMyDashboardAction extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        PreferencesForm prefForm = (PreferencesForm) form;
        SchemaBean schema = null;

        // ensure the user is allowed to view preferences
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        // Both the identity flag and the preference right must be true; otherwise the no-access
        // page is written.
        if (ident.isPreferencesShown() && ident.getRights().isPrefsAllowed())
        {

            // load the schema from the http session or if not available from the cookie
            schema = (SchemaBean) request.getSession().getAttribute("schema");
            if (schema == null)
            {
                schema = new SchemaBean();
                schema.setPrefsFromCookie(request);
            }

            // try to restore the form from the request
            String serializedForm = request.getParameter("serializedPreferencesForm");
            if (null != serializedForm)
            {
                // The form is restored before the command is examined, so the "default" forward
                // also sees the restored values.
                prefForm.populate(serializedForm);
            }

            // read the request parameters
            String command = request.getParameter("command");

            // A missing, empty or "browse" command returns "default" without calling
            // setDoNotReset. Any other unknown command falls through to "prefPage".
            if (null == command || 0 == command.length() || "browse".equals(command))
            {
                //no command or comand=browse so return the default page
                return mapping.findForward("default");
            }
            if ("set".equals(command))
            {
                // set a selected custom dashboard as my dashboard
                String dashboardIdStr = request.getParameter("dashboardId");

                if (null != dashboardIdStr && dashboardIdStr.length() > 0)
                {
                    try
                    {
                        // A non-numeric dashboardId is ignored and the form keeps its restored
                        // values; the page still goes to prefPage.
                        int id = Integer.parseInt(dashboardIdStr);
                        PreferencesUtility.displayCustomDashboard(id, prefForm, request, ident);
                    }
                    catch (NumberFormatException eNum)
                    {
                        // invalid parameter do nothing not to set the form
                    }
                }
            }
        }
        else
        {
            // they cant get here so give them the no access page
            WebUtils.gotoNoAccessPage(request, response);
            // null tells Struts the response has already been handled.
            return null;
        }
        // tell the form we dont want the prefs reloaded from the schema in jsp
        prefForm.setDoNotReset();

        return mapping.findForward("prefPage");
    }
}
