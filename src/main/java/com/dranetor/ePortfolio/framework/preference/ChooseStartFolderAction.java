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
 * This action allows the user to choose a new starting folder for infoview.
 */
public class ChooseStartFolderAction extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        PreferencesForm prefForm = (PreferencesForm) form;
        SchemaBean schema = null;

        // ensure the user is allowed to view preferences
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        // Access needs both the identity flag and the preference right.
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
                // The form is restored first so that whichever forward is taken carries the
                // restored values.
                prefForm.populate(serializedForm);
            }

            // read the request parameters
            String command = request.getParameter("command");

            // A missing, empty or "browse" command returns "default" before setDoNotReset; any
            // unknown command goes on to "prefPage".
            if (null == command || 0 == command.length() || "browse".equals(command))
            {
                //no command or comand=browse so return the default page
                return mapping.findForward("default");
            }
            if ("set".equals(command))
            {
                // set a selected folder to be ones start folder
                String selectedFolderIdStr = request.getParameter("selectedFolderId");

                if (null != selectedFolderIdStr && selectedFolderIdStr.length() > 0)
                {
                    try
                    {
                        // A value such as "abc" throws here and is ignored, leaving the form as
                        // restored.
                        int id = Integer.parseInt(selectedFolderIdStr);
                        // The "folder" mode makes the id be treated as a folder.
                        PreferencesUtility.displayFolderOrCategory(id, prefForm, "folder", request, ident);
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
            // null means the response is complete and Struts must not forward.
            return null;
        }
        // tell the form we dont want the prefs reloaded from the schema in jsp
        prefForm.setDoNotReset();

        return mapping.findForward("prefPage");
    }

}
