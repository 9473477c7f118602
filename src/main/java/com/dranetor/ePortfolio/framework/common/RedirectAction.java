package com.dranetor.ePortfolio.framework.common;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * RedirectAction is used to select exit points for the applications.
 * If there is no parameter associated with the exception mapping,
 * we go to the logon screen.  Otherwise, we use the parameter to
 * find the forward to use.
 *
 */

public class RedirectAction extends AutoWrapExceptionAction
{

   /**
    * A mapping with no parameter goes to the "logon" forward. The parameter "error" goes to the
    * url.error context init parameter. Any other value is looked up as a forward name, and Struts
    * returns null when no forward has that name.
    */
   protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
   {
      String forwardId = mapping.getParameter();
      if ( null == forwardId ) {
         return mapping.findForward("logon");
      }
      
      if ( "error".equals(forwardId) ) 
      {
         // The false flag makes this a forward, not a redirect, so the path is resolved inside
         // this web application.
         return new ActionForward( ((GenericServlet)((Action)this).getServlet()).getServletContext().getInitParameter("url.error") , false);         
      }
      
      return mapping.findForward(forwardId);
   }

}
