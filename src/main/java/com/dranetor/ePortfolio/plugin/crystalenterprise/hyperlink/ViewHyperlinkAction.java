package com.dranetor.ePortfolio.plugin.crystalenterprise.hyperlink;

import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.plugin.desktop.hyperlink.IHyperlink;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
* This class implements the action for view of hyperlinks
*
*/

public class ViewHyperlinkAction
        extends IdentityAwareAction
{

    /**
     * Works in two passes. The first request only sets the workspace header title, and the second
     * puts the stored URL in the hyperlinkValue request attribute for the default forward page.
     */
    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form, 
                                                      HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        // objId must be an integer, since missing or non-numeric values throw
        // NumberFormatException.
        String idstr = request.getParameter( "objId" );
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute(
                                        "CE_Session");
        // SI_HYPERLINK_STRING is requested on both passes, though only the second reads it.
        IInfoObject obj = TraversalLogic.getInstance().getInfoObject(
            ident.getInfoStore(), Integer.parseInt(idstr), "SI_HYPERLINK_STRING" );

        // When the workspace frame is being created we need to check for this parameter, if it is null
        // then we set the title and return.
        // We use the absence of the titleIsSet parameter to signify the first request.
        if ( request.getParameter("titleIsSet") == null )
        {
            String workspaceHeaderTitle = WebUtils.getObjectTitle( ident, obj, getLocale(request) );
            WebUtils.setWorkspaceHeaderTitleFirst( workspaceHeaderTitle, request, response );
            return null;
        }

        // Assumes objId names a hyperlink object, and anything else fails this cast.
        IHyperlink hyperlink = (IHyperlink)obj;
        String url = hyperlink.getHyperlink();
        request.setAttribute( "hyperlinkValue", url );
        request.getRequestDispatcher(mapping.findForward("default").getPath())
                                        .include(request, response);
        return null;
    }
}
