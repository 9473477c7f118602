/*
 * Deletes the objects chosen on the organize form and redirects to a listing, deciding which
 * object that listing shows. The selected ids are first loaded from the info store with their
 * names, ids and parent ids. The loaded collection, not the raw ids, is handed to the
 * administration logic for deletion. Unlike the copy and move actions, a delete failure only
 * records its localized message in the organizeError request attribute, and the redirect is still
 * returned.
 */
package com.dranetor.ePortfolio.framework.organize;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteObjectsAction extends IdentityAwareAction {

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
                                                     HttpServletRequest request, HttpServletResponse response)
            throws ServletException, SDKException {

        OrganizeObjectsForm organizeForm = (OrganizeObjectsForm) form;
        ActionForward forward;

        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        IAdministrationLogic admin = AdministrationLogic.getInstance();

        int[] ids = organizeForm.getSelectedObjectsIds();
        // The redirect target defaults to the folder the objects were listed from.
        int parentId = organizeForm.getSourceId();

        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects iObjs = traversal.getInfoObjects(ident.getInfoStore(), ids, "SI_NAME, SI_ID, SI_PARENTID");

        // An empty result skips both the parent lookup and the delete call, so the redirect keeps
        // the source id.
        if (((List) iObjs).size() > 0) {
            if (organizeForm.isNavigationAction()) {
                // From the navigation tree, the source id is replaced by the first loaded object's
                // parent. For example, ids {7, 9} whose first object has parent 3 redirect to
                // objId=3; no other object's parent is consulted.
                parentId = ((IInfoObject) ((List) iObjs).get(0)).getParentID();
            }
            try {
                admin.deleteInfoObjects(ident.getInfoStore(), iObjs);
            } catch (SDKException e) {
                //write the error so it can be displayed
                request.setAttribute("organizeError", e.getMessage(getLocale(request)));
            }
        }

        forward = mapping.findForward("redirect");
        // The navigation flag drives both refreshNav and selectParent; e.g. parent 3 from
        // navigation, not categories, gives
        // objId=3&refreshNav=true&categories=false&selectParent=true.
        forward = new ActionForward(forward.getPath() + "?" + "objId" + "=" + parentId
                + "&refreshNav=" + organizeForm.isNavigationAction()
                + "&categories=" + organizeForm.isOrganizeCategories()
                + "&selectParent=" + organizeForm.isNavigationAction());
        return forward;
    }
}
