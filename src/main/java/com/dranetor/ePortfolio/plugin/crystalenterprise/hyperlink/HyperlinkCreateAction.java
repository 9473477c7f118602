/*
 * Drives the new-hyperlink dialog in three passes keyed by the form's cmd value. With no cmd it
 * clears the session tree sources, picks a starting folder and renders the default forward. With
 * "save" it creates the hyperlink through the administration logic, and redisplays the same page
 * with an error attribute if the SDK refuses. Any other cmd, and a successful save, ends in a
 * client-side script that selects the target folder in the navigation. The session attribute
 * CE_Session must hold the CrystalIdentity.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.hyperlink;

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

/**
* This class implements the action for new hyperlink creation
*
*/

public class HyperlinkCreateAction
    extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form, 
                                                      HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute(
                                        "CE_Session");
        HyperlinkCreateForm createForm = (HyperlinkCreateForm)form;
        String cmd = createForm.getCmd();
        if ( null == cmd || "".equals(cmd) )
        {
            resetTreeCtrl(request);
            findInitialFolder( request, ident, createForm);
            // The JSP is included into this response and null is returned, which tells Struts the
            // response is already complete.
            request.getRequestDispatcher(mapping.findForward("default").getPath())
                                            .include(request, response);
            return null;
        }
        if ( "save".equals(cmd) )
        {
            try{
                  doSave( cmd, createForm, ident );
            }
            catch( SDKException e )
            {
                // The localized SDK message is exposed as a request attribute so the redisplayed
                // default page can show it.
                request.setAttribute( "createHyperlinkError", 
                                      e.getMessage(getLocale(request)) );
                request.getRequestDispatcher(mapping.findForward("default").getPath())
                                                .include(request, response);
                return null;
            }
        }
        
        // Send the response
        String jsCmd = "selectNavNodeAndDisplay(true, " + createForm.getFolderId() + ");";
        WebUtils.redirectToClientScript(jsCmd, request, response);
        return null;
    }

    protected void findInitialFolder( HttpServletRequest request,
                                    CrystalIdentity ident, HyperlinkCreateForm createForm)
        throws SDKException
    {
        String strFolderId = request.getParameter( "currfolderId" );
        int folderId;
        // A missing, empty or -1 currfolderId falls back to the form's folder. A non-numeric value
        // throws NumberFormatException from parseInt.
        if ( null == strFolderId || "".equals(strFolderId) || -1 == Integer.parseInt(strFolderId))
            folderId = createForm.getFolderId();
        else
            folderId = Integer.parseInt(strFolderId);

        // Example: with parameter -1, form folder 0, favorites allowed and favorites folder 7, the
        // result is folder 7. Without the favorites right it stays 0 and the form is left
        // untouched.
        if ( ident.getRights().isFavoritesAllowed() && 0 == folderId )
        {
            folderId = ident.getFavFolderId();
        }
        if ( 0 != folderId )
            createForm.setFolderId( folderId );
    }


    protected void doSave( String cmd, HyperlinkCreateForm createForm, CrystalIdentity ident )
        throws SDKException
    {
        int folderId = createForm.getFolderId();
        // Folder 0 falls back to the favorites folder here regardless of the favorites right,
        // unlike findInitialFolder.
        if ( 0 == folderId )
            folderId = ident.getFavFolderId();

        String url = createForm.getUrl();
        IAdministrationLogic admin = AdministrationLogic.getInstance();
        admin.newHyperlink( ident.getInfoStore(),
                            createForm.getHyperlinkName(),
                            createForm.getDescription(),
                            url,
                            createForm.getKeywords(),
                            folderId,
                            ident.getRights().isAssignCategoriesAllowed(),
                            createForm.getCorpCategories(),
                            createForm.getPersonalCategories() );
    }

    void resetTreeCtrl(HttpServletRequest request)
    {
        // Under the servlet API, setting an attribute to null removes it, so the next dialog
        // starts without stored tree sources.
        request.getSession().setAttribute( "selectFolderTreeSrc", null );
        request.getSession().setAttribute( "selectCategoriesTreeSrc", null );
    }
}
