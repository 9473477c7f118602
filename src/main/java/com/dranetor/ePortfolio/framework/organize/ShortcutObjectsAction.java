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

/**
 * The controller for the "Shortcut & organization" mode in the portal.
 */
public class ShortcutObjectsAction extends IdentityAwareAction
{

    /**
     * checked exceptions get wrapped and rethrown by IdentityAwareAction
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, SDKException
    {

        // organizeForm holds all the objects passed in to it
        OrganizeObjectsForm organizeForm = (OrganizeObjectsForm) form;
        ActionForward forward;

        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

        IAdministrationLogic admin = AdministrationLogic.getInstance();
        try
        {
            // Shortcuts are made for every selected id in the destination folder, using the
            // InfoStore of the identity held in the session under CE_Session.
            admin.createShortcuts(ident.getInfoStore(), organizeForm.getSelectedObjectsIds(), organizeForm.getDestinationId(), true,
                    getLocale(request));
        }
        catch (SDKException e)
        {
            // something's gone wrong (most likely the object couldn't be created)
            // don't want to throw as we want a custom error page
            request.setAttribute("organizeError", e.getMessage(getLocale(request)));
            // An SDKException becomes the "error" forward with its localized message in
            // organizeError, instead of reaching IdentityAwareAction's wrapping.
            forward = mapping.findForward("error");
            return forward;
        }

        // shortcut command was successful - load the success page
        //      change the forward to do actions
        forward = mapping.findForward("redirect");
        //      add the params we want to append to redirecting forward
        forward = new ActionForward(forward.getPath() + "?" 
                                                      + "objId" + "=" + organizeForm.getSourceId() + "&refreshNav="
                                                      + organizeForm.isNavigationAction() + "&categories=" + organizeForm.isOrganizeCategories());

        // A new ActionForward is built, so the configured "redirect" forward is left untouched.
        // The appended values are ints and booleans, giving for example
        // "?objId=42&refreshNav=false&categories=true".
        return forward;
    }
}
