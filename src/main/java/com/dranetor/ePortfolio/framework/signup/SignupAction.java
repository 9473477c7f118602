package com.dranetor.ePortfolio.framework.signup;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.ISessionMgr;
import com.dranetor.webapp.CEConstants;
import com.dranetor.webapp.util.html.CookieHelper;
import com.dranetor.webapp.util.html.Encoder;

import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SignupAction extends AutoWrapExceptionAction
{
    /**
     * Cookie lifetime in seconds: 365 * 24 * 60 * 60 = 31536000, so the last-logon cookies outlive
     * the browser session by one year.
     */
    private static final int LOGON_INFO_EXPIRY = 31536000;
    private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.ApplicationResources";
    final private static String DFLT_AUTH_TYPE = "secEnterprise";

    /**
     * Logs on to the given CMS with an empty user name and password through Enterprise
     * authentication. If building the identity fails, the new session is logged off before the
     * exception is rethrown, so no logged-on session is left behind; a failing logon propagates as
     * is.
     */
    protected CrystalIdentity guestLogon(String cms, HttpServletRequest request) throws SDKException
    {
        ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
        IEnterpriseSession session = sessionMgr.logon("", "", cms, DFLT_AUTH_TYPE);
        try
        {
            return new CrystalIdentity(session, request.getSession().getServletContext());
        }
        catch (SDKException se)
        {
            if (null != session)
                session.logoff();
            throw se; 
        }
    }

    /**
     *  Shows the signup form, or creates the user through a guest logon and then logs on as the new user.
     *
     * @return the forward to follow, or null if the form was included directly
     */
    protected ActionForward autoWrapExceptionPerform(
     ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
     throws ServletException, SDKException, java.io.IOException
    {
        SignupForm signupForm = (SignupForm) form;
        // The flag is cleared right after reading, so if this bean is kept between requests, a
        // later request only signs up when it submits the flag again.
        boolean signUp = signupForm.getSubmitData();
        signupForm.setSubmitData(false);

        ResourceBundle bundle;
        ActionErrors errors;
        if (!signUp)
        {
            // retreive the last logon APS for prefilling the cms name. If not found, use the
            // configured CMS init parameter, then the default APS name.
            String cms = "";

            Cookie[] cookies = request.getCookies();

            if (cookies != null) {
                cms = CookieHelper.getCookieValue(cookies, "CE_LastAps");
            }
            
            // An empty cookie value counts the same as a missing one, and so does an empty init
            // parameter below.
            if ((null == cms) || (cms.length() == 0))
            {
                cms = getServlet().getServletContext().getInitParameter("CMS");
            }
            if ((null == cms) || (cms.length() == 0))
            {
                cms = CEConstants.DEFAULT_APS;
            }
            signupForm.setCms(cms);

            // just show the form 
            request.getRequestDispatcher(mapping.findForward("signupForm").getPath()).include(request, response);
            // Null tells Struts not to forward, because the include has already written the
            // response.
            return null;
        }

        // If we get here, we're doing real work ...
        // log off any existing session and log on as guest on the CMS from the form.
        //todo: verify that the CMS string is likely to be valid(?)
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        // The bundle takes the locale of the old identity, read before that identity is logged off
        // and dropped.
        bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request, ident)); //get resource bundle to use in error messages
        if (null != ident)
        {
            // The enterprise session is logged off before the HTTP session is invalidated, since
            // invalidating only drops the reference to it.
            ident.getSession().logoff();
            ident = null;
            request.getSession().invalidate(); // we're guaranteed not to have useful other data in the session at this point.
        }
        //At this point we have no Identity, so get one ...
        String cms = signupForm.getCms();
        try
        {
            ident = guestLogon(cms, request);
        }
        catch (SDKException se)
        {
            // Any guest logon failure gives the same bundled message; the SDK message is not
            // shown.
            errors = new ActionErrors();
	        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
	        	"signup.error", bundle.getString("signup.error.guestLogonFailed"))
	        );
	        saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }
        // The identity and its enterprise session are kept under two keys, set together here and
        // again when switching to the new user.
        request.getSession().setAttribute("CE_Session", ident);
        request.getSession().setAttribute("CE_ENTERPRISESESSION", ident.getSession());

        // check if the current (guest) user is allowed to create accounts.
        IAdministrationLogic admin = AdministrationLogic.getInstance();
        // On this path and the two failure paths below, the guest identity stays stored in the
        // HTTP session.
        if (! admin.canCreateUsers(ident.getSession(), ident.getInfoStore()))
        {
            errors = new ActionErrors();
	        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
	        	"signup.error", bundle.getString("signup.error.noSignUp"))
	        );
	        saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }

        // attempt to create the user
        try
        {
            admin.createUser(ident.getInfoStore(), signupForm.getFullName(), signupForm.getUserName(), signupForm.getPassword());
        }
        catch (SDKException se)
        {
            // SDK errors from user creation are shown in the user's locale.
            errors = new ActionErrors();
	        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
	        	"signup.error", se.getMessage(UserSettings.getLocale(request, ident)))
	        );
	        saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }

        // log the new user in with the new credentials; a missing logon right is reported separately.
        ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
        // Logs on to the CMS name of the guest session, with the password just chosen.
        IEnterpriseSession session = sessionMgr.logon(signupForm.getUserName(), signupForm.getPassword(), ident.getSession().getCMSName(), DFLT_AUTH_TYPE);
        // If logon returns null, nothing is switched: the guest identity stays in the session and
        // the forward to "main" still happens.
        if (session != null)
        {
            CrystalIdentity newIdent = null;
            try
            {
                newIdent = new CrystalIdentity(session, request.getSession().getServletContext());
            }
            catch (SDKException e)
            {
                session.logoff();
                String errMsg;
                if (e instanceof SDKException.NoRight)
                {
                    errMsg = bundle.getString("signup.error.noLogonRight");
                }
                else
                {
                    // No identity is passed for the locale, because the new one could not be
                    // built.
                    errMsg = e.getMessage(UserSettings.getLocale(request, null));
                }
                errors = new ActionErrors();
    	        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("signup.error", errMsg));
    	        saveErrors(request, errors);
                return new ActionForward(mapping.getInput());
            }

            // The guest is logged off and the session invalidated before the new identity is
            // stored; getSession() after invalidate creates a fresh HTTP session.
            ident.getSession().logoff();            	            
            request.getSession().invalidate();
            request.getSession().setAttribute("CE_Session", newIdent);
            request.getSession().setAttribute("CE_ENTERPRISESESSION", session);
            // set the CE_LogonToken session cookie for the new user.
            String token = newIdent.getLogonToken();
            CookieHelper.addHttpOnlyCookie(response, "CE_LogonToken",
                token, "/", 0);
            saveLogonInfoInCookies(signupForm, response);
        }
        
        return mapping.findForward("main");
    }

    /**
     * Saves the relevant logon information into cookies. 
     */
    protected void saveLogonInfoInCookies(SignupForm signupForm, HttpServletResponse response)
    {
        // Only the user name is encoded; the CMS and auth type are written as they are.
        CookieHelper.addHttpOnlyCookie(response, "CE_LastUser", Encoder.encodeCookie(signupForm.getUserName()), "/", LOGON_INFO_EXPIRY);
        // The signup form reads this cookie back to prefill the CMS field.
        CookieHelper.addHttpOnlyCookie(response, "CE_LastAps", signupForm.getCms(), "/", LOGON_INFO_EXPIRY);
        // persist the authtype 
        CookieHelper.addHttpOnlyCookie(response, "CE_LastAuthType", DFLT_AUTH_TYPE, "/", LOGON_INFO_EXPIRY);
    }

}
