/*
 * Picks the page from the mapping's parameter. With no parameter it returns the "logon" forward;
 * otherwise it includes the page of the forward named by that parameter into the current response
 * and returns null, so Struts does no further forwarding. The identity handling comes from
 * IdentityAwareAction.
 */
package com.dranetor.ePortfolio.framework.common;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IdentityAwareRedirectAction extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        String forwardId = mapping.getParameter();
       
        if (null == forwardId)
        {
            return mapping.findForward("logon");
        }
        else
        {
            request.getRequestDispatcher(mapping.findForward(forwardId).getPath()).include(request, response);
            return null;
        }
    }    
}
