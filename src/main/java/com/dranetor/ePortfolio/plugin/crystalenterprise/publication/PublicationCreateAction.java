/*
 * Handles the create-publication page in three branches chosen by the form's cmd. An empty or
 * absent cmd clears the cached picker trees in the session, picks a starting folder and includes
 * the default view. A save cmd creates the publication through the administration logic; if that
 * throws SDKException, the localized message goes into the createPublicationError attribute and
 * the default view is shown again. Otherwise, including after a successful save, the browser is
 * sent a script that selects and displays the form's folder. An identity without publication
 * rights gets the no-access page before any of this.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PublicationCreateAction extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        if (!ident.isPublicationEnabled())
        {
            WebUtils.gotoNoAccessPage(request, response);
            return null;
        }

        PublicationCreateForm createForm = (PublicationCreateForm) form;
        String cmd = createForm.getCmd();
        if (null == cmd || "".equals(cmd))
        {
            resetTreeCtrl(request);
            findInitialFolder(request, ident, createForm);

            // The view is included rather than forwarded, and null is returned so Struts does
            // nothing more with the response.
            request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);
            return null;
        } else if ("save".equals(cmd))
        {
            try
            {
                doSave(cmd, createForm, ident);

            } catch (SDKException e)
            {
                request.setAttribute("createPublicationError", e.getMessage(getLocale(request)));

                request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);
                return null;
            }
        }

        // For a folder ID of 42 this builds selectNavNodeAndDisplay(true, 42);. Any cmd other than
        // empty or save also reaches this point, with no save done.
        String jsCmd = "selectNavNodeAndDisplay(true, " + createForm.getFolderId() + ");";
        WebUtils.redirectToClientScript(jsCmd, request, response);

        return null;
    }

    protected void findInitialFolder(HttpServletRequest request, CrystalIdentity ident, PublicationCreateForm createForm) throws SDKException
    {
        int nId = 0;

        // check currfolderId again which if exists overrides to the ID from
        // the hidden form field
        String currfolderId = request.getParameter("currfolderId"); //$NON-NLS-1$
        // A currfolderId of -1 is treated as unset, and a non-numeric value makes parseInt throw
        // NumberFormatException. Example: with currfolderId absent and a form folder of 0, nId
        // stays 0, so the favorites fallback below may apply.
        if (null != currfolderId && !"".equals(currfolderId) && (-1 != Integer.parseInt(currfolderId)))
        {
            nId = Integer.parseInt(currfolderId);
        } else if (0 != createForm.getFolderId())
        {
            nId = createForm.getFolderId();
        }

        // fall back to the favorites folder if no folder is set and favorites are allowed
        if (ident.getRights().isFavoritesAllowed() && (0 == nId))
        {
            nId = ident.getFavFolderId();
        }

        // If no source gave a folder, the form keeps its folder ID of 0, which doSave later
        // replaces with the favorites folder.
        if (0 != nId)
        {
            createForm.setFolderId(nId);
        }
    }

    protected void doSave(String cmd, PublicationCreateForm createForm, CrystalIdentity ident) throws SDKException
    {
        int folderId = createForm.getFolderId();
        // Unlike findInitialFolder, this fallback to the favorites folder does not check the
        // favorites right.
        if (0 == folderId)
        {
            folderId = ident.getFavFolderId();
        }

        IAdministrationLogic admin = AdministrationLogic.getInstance();
        // The assign-categories right is passed alongside both category strings.
        admin.newPublication(ident.getInfoStore(), createForm.getPublicationName(), createForm.getDescription(), createForm.getKeywords(), folderId,
            ident.getRights().isAssignCategoriesAllowed(), createForm.getCorpCategories(), createForm.getPersonalCategories());
    }

    void resetTreeCtrl(HttpServletRequest request)
    {
        // Clearing these session attributes drops the cached folder and category tree sources, so
        // a new create page starts without trees left from an earlier one.
        request.getSession().setAttribute("selectFolderTreeSrc", null);
        request.getSession().setAttribute("selectCategoriesTreeSrc", null);
    }
}
