package com.dranetor.ePortfolio.framework.organize;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CEClientConstants;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Creates a folder, or a category when organizeCategories is set, under destinationId. Errors send
 * the user back to the new-folder page.
 */
public class NewFolderObjectsAction extends IdentityAwareAction {

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
                                                     HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, SDKException {

        OrganizeObjectsForm organizeForm = (OrganizeObjectsForm) form;
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        IInfoObject iObj;

        //make sure that the NewFolder and NewCategory rights hold
        if (((organizeForm.isOrganizeCategories()) && !ident.getRights().isCreateCategoriesAllowed())
                || (!organizeForm.isOrganizeCategories()) && !ident.getRights().isCreateFoldersAllowed()) {
            // Categories need the create-categories right and folders need the create-folders
            // right. Returning null tells Struts the no-access response is already handled.
            WebUtils.gotoNoAccessPage(request, response);
            return null; //we went to the no access page
        } //if we're here - we have the right to create a folder or category

        String newName = organizeForm.getNewName();
        String description = organizeForm.getDescription();
        String keywords = organizeForm.getKeywords();
        int destId = organizeForm.getDestinationId();
        try {
            //truncate the name and the description to their maximum lengths
            if (newName.length() > 255) {
                // Names are cut to 255 characters and descriptions to 1024. For example, a
                // 300-character name keeps its first 255.
                newName = newName.substring(0, 255);
            }
            if (description.length() > 1024) {
                description = description.substring(0, 1024);
            }
            if (organizeForm.isOrganizeCategories()) {
                iObj = createNewCategory(newName, description, keywords, destId, ident.getInfoStore());
                if (iObj != null) {
                    // On success, destinationId becomes the new object's id. A null result or an
                    // exception leaves it unchanged.
                    organizeForm.setDestinationId(iObj.getID());
                }
            } else {
                iObj = createNewFolder(newName, description, keywords, destId, ident.getInfoStore());
                if (iObj != null) {
                    organizeForm.setDestinationId(iObj.getID());
                }
            }
        } catch (SDKException e) {
            //write the error so it selects the error forward below
            request.setAttribute("organizeError", e.getMessage(getLocale(request)));
        }

        //mark nav needs refresh
        organizeForm.setNavNeedsRefresh(true);

        //on success redirect, on error go back to the new folder page
        if (organizeForm.getOrganizeAction().equals("newFolderOrCategory")) {
            // Only the "newFolderOrCategory" action chooses between the error page and the
            // redirect. Any other action goes to "default", even after an error.
            ActionForward forward = null;

            //check for error
            Object errorMessage = request.getAttribute("organizeError");
            // The "organizeError" attribute may come from the catch above or from an earlier step
            // on the same request.
            if (errorMessage != null) {

                forward = mapping.findForward("errornewfolder");
                // The new-folder page is shown again with the same destination and category flag.
                forward = new ActionForward(forward.getPath() + "?destinationId="
                        + organizeForm.getDestinationId()
                        + "&organizeCategories=" + organizeForm.isOrganizeCategories());
            } else {

                //form a link with a search string passed (for return)
                forward = mapping.findForward("redirect");
                // The redirect goes back to the source id, not the new object, and
                // newFolderCategory=true is added.
                forward = new ActionForward(forward.getPath() + "?" + "objId" + "="
                        + organizeForm.getSourceId() + "&refreshNav="
                        + organizeForm.isNavigationAction()
                        + "&newFolderCategory=true"
                        + "&categories=" + organizeForm.isOrganizeCategories());
            }
            return forward;
        } else {
            return mapping.findForward("default");
        }

    }

    /**identifies the correct new category method (corporate or personal to be used)
     *
     * @param newName
     * @param description
     * @param keywords
     * @param parentId
     * @param infostore
     * @return The new category
     * @throws SDKException
     */
    private IInfoObject createNewCategory(String newName, String description, String keywords,
                                          int parentId, IInfoStore infostore)
            throws SDKException {
        //first we need to find where to create the category. we can 1) check for the corporate cat folder
        //2) check the categories progID.
        IInfoObject iObj = null;
        // A parent id of 45 counts as corporate without a lookup. Any other parent counts as
        // corporate only if its prog id is "CrystalEnterprise.Category". Everything else gets a
        // personal category.
        boolean isCorporateCategory = parentId == CEClientConstants.ID_CORPORATE_CATEGORIES;
        if (!isCorporateCategory) {
            ITraversalLogic traversal = TraversalLogic.getInstance();
            // Only SI_PROGID is loaded, which is all the check below reads.
            IInfoObject obj = traversal.getInfoObject(infostore, parentId, "SI_PROGID");

            if (obj.getProgID().equals("CrystalEnterprise.Category")) {
                isCorporateCategory = true;
            }
        }
        IAdministrationLogic admin = AdministrationLogic.getInstance();
        if (isCorporateCategory) {
            iObj = admin.newCategory(infostore, newName, description, keywords, parentId);
        } else {
            iObj = admin.newPersonalCategory(infostore, newName, description, keywords, parentId);
        }
        return iObj;
    }

    /**Creates a new folder under the given parent.
     *
     * @param newName
     * @param description
     * @param keywords
     * @param parentId
     * @param infostore
     * @return A new folder
     * @throws SDKException
     */
    private IInfoObject createNewFolder(String newName, String description, String keywords,
                                        int parentId, IInfoStore infostore)
            throws SDKException {

        IAdministrationLogic admin = AdministrationLogic.getInstance();
        return admin.newFolder(infostore, newName, description, keywords, parentId);
    }

}
