/*
 * Struts action that subscribes or unsubscribes the current user to the publication named by the
 * objId request parameter. The action's mapping parameter, not the request, decides which of the
 * two happens. The publication is loaded with only its ID and principal properties, changed,
 * committed and followed by a client-script redirect back to the last workspace.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PublicationSubscribeAction extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping,
                                                      ActionForm form,
                                                      HttpServletRequest request,
                                                      HttpServletResponse response )
                                                      throws IOException, ServletException, SDKException
    {
        String objIdStr = request.getParameter("objId");
        if (null == objIdStr)
        {
            // A missing objId is rejected here. A non-numeric value fails in parseInt with a
            // NumberFormatException.
            throw new SDKException.InvalidArg();
        }

        int objId = Integer.parseInt(objIdStr);

        CrystalIdentity ident = getIdentity(request);

        // Users without publication access get the no-access page, and nothing is loaded or
        // changed.
        if (!ident.isPublicationEnabled())
        {
            WebUtils.gotoNoAccessPage(request,response);
            return null; 
        }

        IInfoStore iStore = ident.getInfoStore();

        ITraversalLogic traversal = TraversalLogic.getInstance();

        //retrieve a Publication object using its ID
        IInfoObjects objs = (IInfoObjects)traversal.getInfoObjects(iStore,
                                              new int[]{objId},
                                              "SI_ID, " +
                                              "SI_PRINCIPALS, " +
                                              "SI_EXCLUDED_PRINCIPALS");
        // Exactly one object must match. Zero results, for a wrong ID or no rights, raise
        // InvalidObjectID.
        if (objs.size() != 1)
        {
            throw new SDKException.InvalidObjectID(objId);
        }
        IPublication obj = (IPublication)objs.get(0);


        //make the publication object subscribe or unsubscribe according to
        //what was requested by the end user
        String mappingParameter = mapping.getParameter();
        // A mapping parameter other than "subscribe" or "unsubscribe" changes nothing, but the
        // redirect below still runs.
        if ("subscribe".equals(mappingParameter))
        {
            obj.subscribe( getUserId(ident));
            iStore.commit(objs);
        }
        else if ("unsubscribe".equals(mappingParameter))
        {
            obj.unsubscribe( getUserId(ident) );
            iStore.commit(objs);
        }

        // The redirect is done by client-side script rather than an HTTP forward, and null tells
        // Struts that the response is already handled.
        WebUtils.redirectToClientScript("showLastWorkspace();", request, response);
        return null;

    }
    private int getUserId(CrystalIdentity ident) throws SDKException
    {
        // The user ID comes from the session tied to the identity, so a user can only subscribe or
        // unsubscribe themselves.
        return ident.getSession().getUserInfo().getUserID();
    }
}
