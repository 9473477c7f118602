/*
 * Struts action that hands the whole HTTP request to a new MyInfoView, which writes the response
 * itself. A session expiry is passed to MyInfoViewUtility to handle. Any other MyInfoViewException
 * is rethrown as SDKException.Unexpected.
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

/**
 * This class wraps a call to <code>MyInfoView.processHTTPRequest</code>
 * into an Action.
 */
public class DoMyInfoViewRequest extends IdentityAwareAction {

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
    throws IOException, ServletException, SDKException {

        MyInfoView mv = new MyInfoView();
        try {
            mv.processHTTPRequest(req, res, req.getSession());
        } catch (MyInfoViewException.SessionExpired e) {
            // SessionExpired must be caught before its superclass MyInfoViewException; the reverse
            // order would not compile.
            MyInfoViewUtility.handleSessionExpiry (e, req, res);
        } catch (MyInfoViewException mie) {
            Exception baseException = mie.getUnderlyingException();
            // Only exceptions built from another exception carry an underlying one. Otherwise the
            // MyInfoViewException itself is wrapped.
            if (null == baseException) {
                throw new SDKException.Unexpected(mie);
            } else {
                throw new SDKException.Unexpected(baseException);
            }
        }
        // the response is written by processHTTPRequest, so there is nothing to forward to
        return null;
    }
}
