/*
 * Handles a request for the layout properties page. It gives a new MyInfoView the request,
 * response and session, then forwards to "properties". A session expiry is handled here, and any
 * other layout error is rethrown as an unexpected SDK error.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MyInfoViewPropertiesAction extends IdentityAwareAction {

  protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
                                                   ActionForm form,
                                                   HttpServletRequest request,
                                                   HttpServletResponse response)
    throws IOException, ServletException, SDKException {

    // A fresh instance is made for each request; state between requests comes from the session
    // passed below.
    MyInfoView myInfoView = new MyInfoView();
    
    try {

      myInfoView.processPropertiesRequest(request, response, 
                                          request.getSession());
      return mapping.findForward("properties");

    } catch (MyInfoViewException.SessionExpired e) { 
      MyInfoViewUtility.handleSessionExpiry(e, request, response);
      // The expiry handler has already dealt with the response, so no forward is returned.
      return null;

    } catch (MyInfoViewException e) {
      // The underlying cause is wrapped when there is one; otherwise the layout exception itself
      // is wrapped.
      Exception baseException = e.getUnderlyingException();
      if (null == baseException) {
        throw new SDKException.Unexpected(e);
      }
      throw new SDKException.Unexpected(baseException);
    }
  }
}
