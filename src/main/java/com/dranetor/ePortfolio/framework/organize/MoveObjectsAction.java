/*
 * Moves the objects chosen on the organize form into a destination, then redirects back to the
 * source listing. It takes the same steps as the copy action: the identity comes from the
 * CE_Session session attribute, and the selected ids and destination id come from the form. One
 * administration-logic call does the move. On SDKException, the localized message goes to
 * organizeError and the error forward is returned.
 */
package com.dranetor.ePortfolio.framework.organize;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.sdk.exception.SDKException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MoveObjectsAction extends IdentityAwareAction {

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
                                                     HttpServletRequest request, HttpServletResponse response)
            throws ServletException, SDKException {
        OrganizeObjectsForm organizeForm = (OrganizeObjectsForm) form;
        ActionForward forward;
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        IAdministrationLogic admin = AdministrationLogic.getInstance();

        try {
            // The redirect below is built only if the whole move call completes without an
            // SDKException.
            admin.moveInfoObjects(ident.getInfoStore(), organizeForm.getSelectedObjectsIds(),
                    organizeForm.getDestinationId(), true, getLocale(request));

        } catch (SDKException e) {
            //write the error so it can be displayed
            request.setAttribute("organizeError", e.getMessage(getLocale(request)));
            forward = mapping.findForward("error");
            return forward;
        }

        //form a link with a search string passed (for return)
        forward = mapping.findForward("redirect");
        // refreshNav and refreshEntireTree both take the form's navigation flag; e.g. source 42,
        // navigation false, categories true gives
        // objId=42&refreshNav=false&refreshEntireTree=false&categories=true.
        forward = new ActionForward(forward.getPath() + "?" + "objId" + "="
                + organizeForm.getSourceId() + "&refreshNav=" + organizeForm.isNavigationAction()
                + "&refreshEntireTree=" + organizeForm.isNavigationAction() + "&categories="
                + organizeForm.isOrganizeCategories());
        return forward;

    }


}
