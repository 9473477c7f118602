/*
 * Marks one info object read or unread, then sends the browser a client script that continues to
 * the requested target. The target parameters are checked with WebUtils and any flagged value ends
 * the request with an invalid-argument error before the script is built or the object is changed.
 * The script opens the url directly or calls gotoAction with the window settings, depending on
 * afObjListFlag. markRead is public and static, so it can be called on its own; it commits only
 * when the object is found and the user holds the right it checks.
 */
package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MarkInboxAction extends IdentityAwareAction
{
    @Override
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, 
                                                     ActionForm form, 
                                                     HttpServletRequest request, 
                                                     HttpServletResponse response)
        throws     IOException, ServletException, SDKException
    {
        final CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        
        // objId is required: a missing or non-numeric value makes parseInt throw before anything
        // is changed.
        final int objId = Integer.parseInt(request.getParameter("objId"));
        final String markUnread = request.getParameter("markunread");

        final String afObjListFlag = request.getParameter("afObjListFlag");
        String url = request.getParameter("url");
        String viewedObjID = request.getParameter("viewedObjID");
        String viewInPortal = request.getParameter("viewInPortal");
        String windowName = request.getParameter("windowName");
        String windowProps = request.getParameter("windowProps");
        // Only the values copied into the script are checked here; objId is parsed as an integer
        // and the two flags are only compared.
        if( WebUtils.hasXSSHazardousCharacters(url) ||
            WebUtils.hasXSSHazardousCharacters(viewedObjID)||
            WebUtils.hasXSSHazardousCharacters(viewInPortal)||
            WebUtils.hasXSSHazardousCharacters(windowName)||
            WebUtils.hasXSSHazardousCharacters(windowProps))
            throw new SDKException.InvalidArg();
        
        final StringBuffer sb = new StringBuffer();

        // With afObjListFlag equal to true in any case the script only opens url, as afOpen('x');.
        // Otherwise the full gotoAction call is built, with viewedObjID and viewInPortal inserted
        // unquoted as script literals and windowProps also used in the trailing browser check.
        if (afObjListFlag!=null && afObjListFlag.equalsIgnoreCase("true"))
        {
            sb.append("afOpen('");
            sb.append(url);
            sb.append("');");
        }
        else
        {
            sb.append("gotoAction('");
            sb.append(url);
            sb.append("', ");
            sb.append(viewedObjID);
            sb.append(", ");
            sb.append(viewInPortal);
            sb.append(", '");
            sb.append(windowName);
            sb.append("', '");
            sb.append(windowProps);
            sb.append("'); if (isNetscape70() && '");
            sb.append(windowProps);
            sb.append("'.length > 0) showListing();");
        }
        String command = sb.toString();

        // Any non-empty markunread value, even "false", marks the object unread; an absent or
        // empty value marks it read.
        if (markUnread != null && markUnread.length() > 0)
        {
            markRead(ident, objId, false);
        }
        else
        {
            markRead(ident, objId, true);
        }
        // The read state is committed before the redirect script is sent, so an SDK failure in
        // markRead stops the redirect.
        WebUtils.redirectToClientScript(command, request, response);
        return null;
   }


    /**
     * Marks the object as read or unread, if the user has the right
     * needed to change it.
     * 
     * @param ident CrystalIdentity instance
     * @param objId selected object id
     * @param read read/unread flag for the object
     * @throws SDKException
     */
    public static void  markRead( CrystalIdentity ident, 
                                  int objId, 
                                  boolean read ) throws SDKException
    {
        // The lookup takes an id array, so the single id is wrapped in one; only SI_MARKED_AS_READ
        // is fetched.
        int ids[] = { objId, };
        final IInfoObjects objs = TraversalLogic
                        .getInstance()
                        .getInfoObjects(ident.getInfoStore(), ids, "SI_MARKED_AS_READ");

        // When the object is not returned the method ends without error, and when the user lacks
        // right 6 nothing is changed either.
        if( objs.size() == 1 )
        {
            final IInfoObject obj = (IInfoObject) objs.get( 0 );
            if (obj.getSecurityInfo().checkRight(6))
            {
                obj.setMarkedAsRead(read);
                // The whole collection is committed, and here it holds just this object.
                ident.getInfoStore().commit(objs);
            }
        }
    }   
}
