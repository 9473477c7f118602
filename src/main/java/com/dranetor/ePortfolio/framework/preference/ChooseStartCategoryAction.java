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
 * This action allows the user to choose a new starting category for infoview. This action is called
 * when the new category button is clicked in the new start cat menu in the my preferences dialog.
 */
public class ChooseStartCategoryAction extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        PreferencesForm prefForm = (PreferencesForm) form;
        SchemaBean schema = null;

        // ensure the user is allowed to view preferences
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        // Both the identity flag and the preference right are required; failing either writes the
        // no-access page.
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
                // Restoring happens before any command check, so every forward below, including
                // "default", sees the restored form.
                prefForm.populate(serializedForm);
            }

            // read the request parameters
            String command = request.getParameter("command");

            // A missing, empty or "browse" command ends here and setDoNotReset is never called.
            // Unknown commands other than "set" reach "prefPage" with the form unchanged.
            if (null == command || 0 == command.length() || "browse".equals(command))
            {
                //no command or comand=browse so return the default page
                return mapping.findForward("default");
            }
            if ("set".equals(command))
            {
                // set a selected category to be ones start category
                String selectedCategoryIdStr = request.getParameter("selectedCategoryId");

                if (null != selectedCategoryIdStr && selectedCategoryIdStr.length() > 0)
                {
                    try
                    {
                        int id = Integer.parseInt(selectedCategoryIdStr);
                        // The "category" mode makes the id be treated as a category.
                        PreferencesUtility.displayFolderOrCategory(id, prefForm, "category", request, ident);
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
            // null signals that the no-access response is already written, so Struts does not
            // forward.
            return null;
        }
        // tell the form we dont want the prefs reloaded from the schema in jsp
        prefForm.setDoNotReset();

        return mapping.findForward("prefPage");
    }
}
