/*
 * Renders a MyInfoView dashboard, either a specific one named by the objId parameter or the
 * default. It uses view-only mode when the Struts mapping parameter is "view". Render failures are
 * rethrown as SDKException.Unexpected, wrapping the underlying cause when there is one. Session
 * expiry is handled in place, and the method returns null on every path because the response is
 * written directly.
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

public class ViewMyInfoViewAction extends IdentityAwareAction
{

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        MyInfoView myInfoView = new MyInfoView();

        // a specific dashboard was requested
        String projectIdStr = request.getParameter("objId");

        if (null != projectIdStr)
        {
            // A non-numeric objId throws NumberFormatException here, before rendering starts.
            myInfoView.setDashboardId(Integer.parseInt(projectIdStr));
        }

        String actionParam = mapping.getParameter();

        // Any other mapping parameter, including null, gives edit mode.
        myInfoView.setViewOnly("view".equals(actionParam));

        try
        {
            myInfoView.render(request, response, request.getSession());
        }
        catch (MyInfoViewException.SessionExpired e)
        {
            // this doesn't return a forward ..
            MyInfoViewUtility.handleSessionExpiry(e, request, response);
        }
        catch (MyInfoViewException e)
        {
            // unwrap the underlying exception where there is one

            Exception baseException = e.getUnderlyingException();

            // With no underlying cause, the MyInfoViewException itself is wrapped.
            if (null == baseException)
            {
                throw (new SDKException.Unexpected(e));
            }

            throw (new SDKException.Unexpected(baseException));
        }

        return (null);
    }
}
