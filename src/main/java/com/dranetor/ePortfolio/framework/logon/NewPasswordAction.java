/*
 * Changes the password of the user whose identity is stored in the session under "CE_Session" and
 * picks the next page. Without an identity it goes to "logonForm". If the change fails, an error
 * is saved and the input page is shown again. On success, a change started from the header goes to
 * backURL when that is an application path; otherwise a client script is written. Failing that, a
 * referer that LogonUtility.isActionPath accepts is followed, and anything else goes to "main".
 */
package com.dranetor.ePortfolio.framework.logon;

import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Updates the user's password.
 * <p>
 * 
 */
public class NewPasswordAction extends AutoWrapExceptionAction
{

    // docs inherited
    protected ActionForward autoWrapExceptionPerform(final ActionMapping mapping, 
                                                     final ActionForm form,
                                                     final HttpServletRequest request, 
                                                     final HttpServletResponse response)
                                                            throws IOException, ServletException, SDKException
    {
        NewPasswordForm newpwdForm = (NewPasswordForm) form;
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        
        if (ident == null)
        {
            return mapping.findForward("logonForm");
        }
        
        try
        {
            // Old and new passwords go to the user info together. An SDKException here becomes a
            // form error instead of propagating.
            ident.getSession().getUserInfo().setPassword(newpwdForm.getOldPassword(), newpwdForm.getNewPassword());
        }
        catch (SDKException se)
        {
            ActionErrors errors = new ActionErrors();
            // The SDK message is localized with the user's locale and passed as the argument of
            // "newpwd.error".
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("newpwd.error", se.getMessage(UserSettings.getLocale(request, ident))));
            saveErrors(request, errors);
        
            // Returns to the mapping's input page so the form can be resubmitted.
            return new ActionForward(mapping.getInput());
        }

        //if change password is from header then go back to the previous page
        String chgPwdFlag = request.getParameter("chgPwd");
        // Only the exact value "true" takes the header path.
        if ((chgPwdFlag != null) && ("true".equals(chgPwdFlag)))
        {
            String forwardPath = request.getParameter("backURL");
            
            // only a path of this application is gone back to
            if (forwardPath == null || !forwardPath.startsWith("/") || forwardPath.startsWith("//")
                    || forwardPath.indexOf('\\') != -1)
            {
                // A null backURL, or one that does not start with a single "/" or that contains a
                // backslash (for example "//host/x"), falls to this script. Returning null follows
                // the Struts convention that the response is already written.
                WebUtils.redirectToClientScript("showLastWorkspace();",request,response);
                return null;
                
            } else {
                // For example, "/x/page.do" passes the checks and is redirected to, since the
                // second argument is true.
                return new ActionForward(forwardPath, true);
            }
        }
        
        // Set action form fields 
        if (LogonUtility.isActionPath(mapping, newpwdForm.getReferer()))
        {
            // The referer's form data is put in a request attribute. The forward below is not a
            // redirect, so the attribute reaches the target action.
            request.setAttribute("CE_Action_Form", newpwdForm.getRefererFormData());            
            ActionForward af = new ActionForward(response.encodeRedirectURL(newpwdForm.getReferer()),false);
            if(newpwdForm.getQryStr()!=null && newpwdForm.getQryStr().length()>0){
                // Joins the query string with "?" or "&". For example, referer "/a.do?x=1" with
                // qryStr "y=2" gives "/a.do?x=1&y=2", while "/a.do" gives "/a.do?y=2".
                af.setPath(af.getPath() + (af.getPath().indexOf("?")==-1?"?":"&"));
                af.setPath(response.encodeRedirectURL(af.getPath() + newpwdForm.getQryStr()));
            }
            return af;
        }
        
        // Used when the referer is empty or is not a mapped action.
        return mapping.findForward("main");
    }
}
