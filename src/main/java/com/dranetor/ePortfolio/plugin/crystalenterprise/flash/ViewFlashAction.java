package com.dranetor.ePortfolio.plugin.crystalenterprise.flash;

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
* This class implements the action for view of flash movie
*
*/

public class ViewFlashAction
        extends IdentityAwareAction
{

    /* The parameter name which holds the docId */
    private static final String DOCID = "objId";

    /**
     * Page that plays the movie. createForwardURL appends it to the context path.
     */
    public static final String VIEW_CONTENT = "/InfoView/plugin/crystalenterprise/flash/openFlash.jsp";

    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form, 
                                                      HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {

        // objId must be an integer, since a missing or non-numeric value throws
        // NumberFormatException here.
        String idstr = request.getParameter( DOCID );
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute(
                                        "CE_Session");
        IInfoObject obj = TraversalLogic.getInstance().getInfoObject(
            ident.getInfoStore(), Integer.parseInt(idstr), "SI_PROGID" );
        // Computed before the branch because both passes need the header title.
        String workspaceHeaderTitle = WebUtils.getObjectTitle( ident, obj, getLocale(request) );
        
        // When the workspace frame is being created we need to check for this parameter, if it is 
        // null then we set the title and return otherwise we continue   
        // We use the absence of the titleIsSet parameter to signify the first request.
        if ( request.getParameter("titleIsSet") == null )
        {
            WebUtils.setWorkspaceHeaderTitleFirst(
                workspaceHeaderTitle, request, response );
             
            return null;
        }

        // Same parameter as idstr, passed on unchanged as DocumentId.
        String docID = request.getParameter( DOCID );

        String url = createForwardURL( WebUtils.getContextPath(request), docID );

        WebUtils.showInWorkspaceWithHeaderTitle( workspaceHeaderTitle, url, request, response );
                        
        return null;
    }



    /**
     * For context "/app" and objId 42 this builds
     * "/app/InfoView/plugin/crystalenterprise/flash/openFlash.jsp?DocumentId=42". The 50 is only
     * the initial capacity.
     */
    private String createForwardURL(String contextPath, String docId)
    {
        StringBuffer sbURL = new StringBuffer(50);
        sbURL.append( contextPath );
        sbURL.append( VIEW_CONTENT );
        sbURL.append( "?DocumentId=" ).append( docId );
        return sbURL.toString();
    }
}
