/*
 * Prepares the save-as form and then renders it by including the page that the mapping parameter
 * names. It first restores any form properties left in the session, and that stored state is used
 * once and then removed. When no cmd is given, it resets the folder and category tree sources.
 * When favorites are allowed and no folder is chosen, the target folder defaults to the user's
 * favorites folder.
 */
package com.dranetor.ePortfolio.framework.common;

import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveAsAction extends IdentityAwareAction
{

   /* (non-Javadoc)
    * @see com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction#autoWrapExceptionPerform(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
    */
   protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException, SDKException
   {
      // The session must hold the identity under "CE_Session", because the rights check below uses
      // it without a null test.
      CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
      String cmd = request.getParameter("cmd");
      SaveForm saveForm = (SaveForm)form;
      String propertiesStore = (String)request.getSession().getAttribute( "saveformstore" );
      if ( null != propertiesStore )
      {
         saveForm.populate( propertiesStore );
         // Removing the attribute means the stored properties fill only this one request.
         request.getSession().removeAttribute( "saveformstore" );
      }
      // A missing or empty cmd means the page is being entered fresh, so stale tree state and any
      // old command are cleared.
      if (null==cmd || cmd.length() <=0)
      {
         resetTreeCtrl(request);
         saveForm.setCmd("");
      }

      int folderId = saveForm.getFolderId();

      /* When favorites is allowed and no folder was chosen,
         the save defaults to the user's favorites folder.
        */
      if ( ident.getRights().isFavoritesAllowed() && folderId==0 )
      {
         folderId = ident.getFavFolderId();
         saveForm.setFolderId(folderId);
      }
      // The mapping parameter is a forward name, and its path is included rather than forwarded
      // to.
      RequestDispatcher rd = request.getRequestDispatcher((mapping.findForward(mapping.getParameter())).getPath());
      rd.include(request, response);
      // Returning null tells Struts the response has already been written.
      return null;
   }
   
   /**
    * Setting a session attribute to null removes it.
    */
   void resetTreeCtrl(HttpServletRequest request)
   {
      request.getSession().setAttribute("selectFolderTreeSrc", null);
      request.getSession().setAttribute("selectCategoriesTreeSrc", null);
   }
}
