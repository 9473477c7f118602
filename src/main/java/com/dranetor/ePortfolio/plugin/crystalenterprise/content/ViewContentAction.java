/*
 * Handles a request to view a stored content object inside the workspace. It reads the object's id
 * from the objId parameter and the identity from the session, loads the object, and derives the
 * workspace header title from it. A request without titleIsSet only sets that title. A request
 * with titleIsSet also shows the content page, by URL, under that title.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.content;

import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  Action to display content
 */
public class ViewContentAction extends IdentityAwareAction
{
    public static final String VIEW_CONTENT =
        "/InfoView/plugin/crystalenterprise/content/viewContent.jsp";

    protected ActionForward autoWrapExceptionPerform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        // idstr must be a decimal int, because Integer.parseInt below throws NumberFormatException
        // when it is null or non-numeric.
        String idstr = request.getParameter("objId");

        // The identity comes from the session under CE_Session; without it, ident is null and the
        // infostore lookup below fails.
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        //contentObj used to set title
        IInfoObject contentObj =
        TraversalLogic.getInstance().getInfoObject(ident.getInfoStore(), Integer.parseInt(idstr), "SI_PROGID, SI_FILES");

        String workspaceHeaderTitle = WebUtils.getObjectTitle(ident, contentObj, getLocale(request));

        // generates title only
        if (request.getParameter("titleIsSet") == null) {
                
            // Without a titleIsSet parameter, the request only publishes the header title and
            // returns null. Only a request carrying titleIsSet, with any value, reaches the viewer
            // URL below.
            WebUtils.setWorkspaceHeaderTitleFirst(workspaceHeaderTitle, request, response);
            return null;
        }
    
        // Example: context /app and objId 42 give
        // /app/InfoView/plugin/crystalenterprise/content/viewContent.jsp?objId=42. idstr goes into
        // the URL as received, not as the parsed int.
        String viewerUrl = new StringBuffer()
                                        .append(WebUtils.getContextPath(request))
                                        .append(VIEW_CONTENT).append("?")
                                        .append("objId").append("=").append(idstr).toString();
        
        // displays the page in the workspace
        WebUtils.showInWorkspaceWithHeaderTitle(workspaceHeaderTitle, viewerUrl, request, response);
        return null;
    }
}
