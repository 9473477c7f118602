package com.dranetor.ePortfolio.plugin.crystalenterprise.analytic;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * SaveAnalytic Action: prepares the save analytic dialog
 */
public class SaveAnalyticAction extends IdentityAwareAction
{
    /**
     * Prepares the save dialog. It resets the tree state on a fresh entry, fills in a default
     * folder and picks the tab, then forwards to the name in the mapping's parameter.
     */
    protected ActionForward autoWrapExceptionPerform (ActionMapping mapping, 
                           ActionForm form,
                           HttpServletRequest request,
                           HttpServletResponse response)
                           throws IOException, ServletException, SDKException
    {
        // A CrystalIdentity must already be stored under "CE_Session", because its rights are read
        // below.
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session"); 
        
        String cmd = request.getParameter("cmd");
                
        SaveAnalyticForm saveAnalyticForm = (SaveAnalyticForm)form;
        // no command given: reset the trees
        if (null == cmd)
        {
            // A request without a cmd parameter counts as a fresh opening of the dialog. The tree
            // sources from an earlier visit are dropped so the trees are rebuilt.
            resetTreeCtrl(request);
            // clear command
            saveAnalyticForm.setCmd("");
        }
        // A folder id of 0 means no folder was chosen. Only then, and only when favorites are
        // allowed, is the favorites folder used, so a folder the user picked is kept.
        int folderId = saveAnalyticForm.getFolderId();
        // check for favorites if user forfolder id has been set then use the set one 
        if (ident.getRights().isFavoritesAllowed() && folderId == 0)
        {
            // get favoritesFolderId
            folderId = ident.getFavFolderId(); 
            // use the favorites folderId
            saveAnalyticForm.setFolderId(folderId);
        }
        
       /*
         check for displayMode parameter used for pick a tab.
         if the form has no displayMode set then the request parameter is used
         */
        String displayMode = request.getParameter("displayMode");
        // A displayMode already on the form wins. The request parameter only fills a null or empty
        // one.
        if (((saveAnalyticForm.getDisplayMode() == null) || (saveAnalyticForm.getDisplayMode().length()<= 0 )) && displayMode != null && displayMode.length() > 0)
        {
            saveAnalyticForm.setDisplayMode(displayMode);
        }
        
        return mapping.findForward(mapping.getParameter()); 
    }
    
    /**
     * Clears the category and folder tree sources held in the session.
     */
    void resetTreeCtrl(HttpServletRequest request)
    {
        /*
         * Reset the category and folder tree controls
         */
        request.getSession().setAttribute("selectCategoriesTreeSrc", null);
        request.getSession().setAttribute("selectFolderTreeSrc", null);    
    }
}
