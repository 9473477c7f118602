package com.dranetor.ePortfolio.framework.logon;

import com.torvevia.sdk.credential.CredExtractor;
import com.dranetor.client.logic.AuthenticationLogic;
import com.dranetor.client.logic.IAuthenticationLogic;
import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.StringUtils;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKRuntimeException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.ISessionMgr;
import com.dranetor.sdk.framework.ITrustedPrincipal;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.CEConstants;
import com.dranetor.webapp.util.html.CookieHelper;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

/**
 * This is the action object for executing the "logon" action.
 * 
 */
public class LogonAction extends AutoWrapExceptionAction
{
    protected static final int LOGON_INFO_EXPIRY = 60 * 60 * 24 * 365;

    protected static final String PROXY_CONTEXTS = "proxy.contextpaths";

    /**
     * Authentication type used for SAP single sign on.
     */
    protected static final String SAP_AUTH_TYPE = "secSAPR3";

    private static final String JSESSIONID = "JSESSIONID";

    /**
     * Specifies user is using IIS trusted authentication
     */
    protected static final String _IIS = "REMOTE_USER";

    /**
     * Specifies user is using Http Header trusted authentication
     */
    protected static final String _HEADER = "HTTP_HEADER";

    /**
     * Specifies user is using URL Parameter of Query String trusted authentication
     */
    protected static final String _PARAMETER = "QUERY_STRING";

    /**
     * Specifies user is using Cookie trusted authentication
     */
    protected static final String _COOKIE = "COOKIE";

    /**
     * Specifies user is using Web Session trusted authentication
     */
    protected static final String _SESSION = "WEB_SESSION";
    
    /**
     * Specifies user is using User Principal trusted authentication
     */
    protected static final String _USER_PRINCIPAL = "USER_PRINCIPAL";

    /**
     * Stores the last used user name encoded with {@link Encoder#encodeCookie}, the last used CMS
     * and the last used authentication type in cookies.
     * 
     * @see #loadLogonInfoFromCookies
     */
    protected void saveLogonInfoInCookies(LogonForm logForm, HttpServletResponse servletResp,
            int maxAge)
    {
        CookieHelper.addHttpOnlyCookie(servletResp, "CE_LastUser", Encoder
                .encodeCookie(logForm.getUsername()), "/", maxAge);
        CookieHelper.addHttpOnlyCookie(servletResp, "CE_LastAps", logForm.getCms(),
                "/", maxAge);
        CookieHelper.addHttpOnlyCookie(servletResp, "CE_LastAuthType", logForm
                .getAuthType(), "/", maxAge);
    }

    /**
     * Any previously saved logon values will be initialized from cookies. <BR>
     * Used before executing the 'default.jsp' page.
     * 
     * @see #saveLogonInfoInCookies
     */
    protected void loadLogonInfoFromCookies(LogonForm logForm, HttpServletRequest servletReq)
    {
        // initialize from previously saved cookies
        Cookie[] cookies = servletReq.getCookies();
        if (cookies == null)
        {
            return;
        }

        String sUserName = Encoder.decodeCookie(CookieHelper.getCookieValue(cookies,
                "CE_LastUser"));
        String sCms = CookieHelper.getCookieValue(cookies, "CE_LastAps");
        String sAuthType = CookieHelper.getCookieValue(cookies, "CE_LastAuthType");

        // override UI default with last logged user
        if (sUserName != null && sUserName.length() > 0)
        {
            logForm.setUsername(sUserName);
        }

        // override UI default with last used CMS
        if (logForm.isCmsVisible() && sCms != null && sCms.length() > 0)
        {
            if (!logForm.isAfInstalled()
                    || logForm.getCms() == null || logForm.getCms().length() == 0)
            {
                logForm.setCms(sCms);
            }
        }

        // override UI default with last used authentication type
        if (logForm.isAuthenticationVisible() && sAuthType != null && sAuthType.length() > 0)
        {
            logForm.setAuthType(sAuthType);
        }
    }

    /**
     * If successful, save logon token in a cookie.
     * 
     * @throws SDKException if there are errors retrieving the identity properties.
     */
    protected void saveLogonTokenCookie(CrystalIdentity identity, HttpServletResponse servletResp)
            throws SDKException
    {
        // the CE_LogonToken is always saved in a cookie rather than the session
        CookieHelper.addHttpOnlyCookie(servletResp, "CE_LogonToken", identity
                .getLogonToken(), "/", 0);
    }

    /**
     * Add 'authList' attribute. <BR>
     * Used in the 'default.jsp' page.
     * 
     * @throws SDKException if there was a problem determining which authenticaton types are allowed.
     */
    protected void populateAuthList(CrystalIdentity identity, HttpServletRequest servletReq)
            throws SDKException
    {
        IAuthenticationLogic aLogic = AuthenticationLogic.getInstance();
        servletReq.setAttribute("authList", aLogic.getAuthList());
    }

    /**
     * Base code before loading the standard logon page: - get values from cookies. - populate
     * authentication list.
     * 
     * @throws SDKException if there are problems retrieving the authentication list.
     */
    protected ActionForward prepareUserLogon(LogonForm logForm, ActionMapping actionMap,
            HttpServletRequest servletReq, CrystalIdentity identity) throws SDKException
    {
        loadLogonInfoFromCookies(logForm, servletReq);
        // Forward to no access page if user lacks right
        ActionForward forward = checkLogon(identity, actionMap, servletReq, logForm);
        if (null != forward)
        {
            return forward;
        }

        populateAuthList(identity, servletReq);
        return actionMap.findForward("default");
    }

    /**
     * Base code before loading the standard logon page: - get values from cookies. - populate
     * authentication list. The user's logon permission is not checked.
     */
    protected ActionForward prepareUserLogonWithoutLogonCheck(LogonForm logForm,
            ActionMapping actionMap, HttpServletRequest servletReq) throws SDKException
    {
        loadLogonInfoFromCookies(logForm, servletReq);
        populateAuthList(null, servletReq);
        return actionMap.findForward("default");
    }

    /**
     * Logs on to the Enterprise server. Determine which mechanism to use to perform the logon,
     * depending on whether a custom authentication plug-in is installed.
     * <p>
     * If no authentication plug-in is installed, delegates to {@link LogonUtils#logon}.
     * 
     * @param servletReq the current http servlet request.
     * @param logForm user input from the logon page.
     * 
     * @exception SDKException if the authentication fails.
     * @see LogonUtils#logon
     */
    protected IEnterpriseSession logon(HttpServletRequest servletReq, LogonForm logForm)
            throws SDKException
    {
        if (!logForm.isAfInstalled())
        {
            // use the standard SDK call
            CrystalEnterprise.getSessionMgr();
            return LogonUtils.logon(servletReq, logForm.getUsername(), logForm.getPassword(),
                    logForm.getCms(), logForm.getAuthType());
        } else
        {
            try
            {
                // the plug-in is loaded by reflection
                Class clazz = Class.forName("com.bo.aa.util.CorbaUtils");
                // signature of getUserSession(String, String, String)
                Class[] c =
                { String.class, String.class, String.class };
                Method m = clazz.getMethod("getUserSession", c);
                final Object[] args =
                { logForm.getUsername(), logForm.getPassword(), logForm.getAuthType() };
                return (IEnterpriseSession) m.invoke(null, args);
            } catch (IllegalAccessException iae)
            {
                iae.printStackTrace();
            } catch (NoSuchMethodException nme)
            {
                nme.printStackTrace();
            } catch (ClassNotFoundException cnf)
            {
                cnf.printStackTrace();
            } catch (java.lang.reflect.InvocationTargetException ite)
            {
                if (ite.getTargetException() instanceof SDKException)
                // rethrow the embedded SDKException so the caller can handle it
                {
                    throw (SDKException) ite.getTargetException();
                }
                ite.printStackTrace();
            }
        }
        return null;

    }

    protected boolean getServletContextBool(boolean defaultVal, final String param)
    {
        boolean res = defaultVal;
        try
        {
            final String tmpStr = this.getServlet().getServletContext()
                    .getInitParameter(param);
            if (tmpStr != null && tmpStr.length() > 0)
            {
                res = new Boolean(tmpStr).booleanValue();
            }
        } catch (final Exception e)
        {
            // nop
        }

        return res;
    }
    
    // Single sign on with the MYSAPSSO2 cookie
    protected IEnterpriseSession singleSignOnSAP(HttpServletRequest request, LogonForm logonForm, Cookie cookies[], ISessionMgr sessionMgr,
            String smCms) throws SDKException 
    {
        String mlt = Encoder.decodeCookie(CookieHelper.getCookieValue(cookies, "MYSAPSSO2"));
        if (mlt != null && mlt.length() > 0) {
            String l_sSysId = request.getParameter("sap_sysid");
            String l_sSysClnt = request.getParameter("sap_client");
            StringTokenizer strTokenizer;
            if (logonForm.getQryStr() != null && l_sSysId == null) {
                strTokenizer = new StringTokenizer(logonForm.getQryStr(), "&");
                while (strTokenizer.hasMoreTokens()) {
                    String l_tokenPair = strTokenizer.nextToken();
                    if (l_tokenPair.startsWith("sap_sysid")) {
                        if (l_tokenPair.indexOf("=") != -1) {
                            l_sSysId = l_tokenPair.substring(l_tokenPair.indexOf("=") + 1, l_tokenPair.length());
                        } 
                    } else if (l_tokenPair.startsWith("sap_client")) {
                        if (l_tokenPair.indexOf("=") != -1) {
                            l_sSysClnt = l_tokenPair.substring(l_tokenPair.indexOf("=") + 1, l_tokenPair.length());
                        } 
                    } 
                } 
            } 
            String logicalSystem = "";
            if (l_sSysId != null && l_sSysId.length() == 3) {
                if (l_sSysClnt != null && l_sSysClnt.length() == 3) {
                    logicalSystem = l_sSysId + "CLNT" + l_sSysClnt;
                }
            } 
            IEnterpriseSession session = null;
            String CMSName = request.getParameter("cmsname");
            if (CMSName != null && !"".equals(CMSName)
                    && CMSName.equalsIgnoreCase(CookieHelper.getCookieValue(cookies, "CE_LastAps")))
                session = LogonUtils.logon(request, mlt, logicalSystem, CMSName, "secSAPR3");
            if (session == null)
                session = LogonUtils.logon(request, mlt, logicalSystem, smCms, "secSAPR3");

            if (session != null) {
                session.getUserInfo().setSecondaryCredentialEx("SAPPASSWORD_", "");
                session.getUserInfo().setSecondaryCredentialEx("MYSAPSSO2CACHE", mlt);
            } 
            return session;
        } 
        return null;
    }
    
    
    /**
	 * Single signon using trusted authentication.
	 * 
	 * @param request - HTTP Request object
	 * @param logonForm - HTTP form object
	 * @param retrieveUser - how the user is retrieved [IIS, header, querystring, cookie, session variable or user principal]
	 * @param cms - the CMS to log on to
	 * @param sessionMgr - SessionMgr object , which is basically "CrystalEnterprise.getSessionMgr()"
	 * @param userName - session variable
	 * @param sharedSecret - session variable
	 * @return IEnterpriseSession object
	 */
	protected IEnterpriseSession singleSignOnTrustedAuth(HttpServletRequest request, LogonForm logonForm, String retrieveUser, String cms, ISessionMgr sessionMgr, Object userName, Object sharedSecret)
	{
		// get the srv.param that holds the user identifier
		String userNameParam = this.getServlet().getServletContext().getInitParameter("trusted.auth.user.param");

		// get the user identifier from the specified retrieval method
		String id = "";
		if (_IIS.equals(retrieveUser)) // this is the request.obj
		{
			if (null != request.getRemoteUser())
				id = request.getRemoteUser();
			// if user is in domain/alias format, strip out the domain prefix
			if (null != id && !"".equals(id) && id.indexOf('\\') > -1)
			{
				id = id.substring(id.indexOf('\\') + 1, id.length());
			}
		}
		else if (_HEADER.equals(retrieveUser)) // this is the request.obj
		{
			id = request.getHeader(userNameParam);
		}
		else if (_PARAMETER.equals(retrieveUser)) // this is the request.obj
		{
			id = request.getParameter(userNameParam);
		}
		else if (_COOKIE.equals(retrieveUser)) // this is the request.obj
		{
			id = CookieHelper.getCookieValue(request.getCookies(), userNameParam);
		}
		else if (_SESSION.equals(retrieveUser)) // this is the WebSession.var
		{
			if (null != userName)
			{
				id = (String) userName;
			}
		}
		else if (_USER_PRINCIPAL.equals(retrieveUser)) // this is the request.obj
		{
			Principal userPrincipal = request.getUserPrincipal();
			if (null != userPrincipal)
				id = userPrincipal.getName();
		}
		
		// if user identifier is not found, then don't do trusted auth
		if ("".equals(id))
			return null;

		// try to logon with sharedSecret if it is available
		String sharedSecretParam = null;
		Object secret = null;
		boolean logonWithSharedSecret = false;
		//check if user use shared secret then get the shared secret from session
		sharedSecretParam = this.getServlet().getServletContext().getInitParameter("trusted.auth.shared.secret");
		if (null != sharedSecretParam && !"".equals(sharedSecretParam))
		{
			secret = sharedSecret;
			logonWithSharedSecret = true;
		}

		try
		{
			ITrustedPrincipal principal;
			if (logonWithSharedSecret)
			{
				principal = sessionMgr.createTrustedPrincipal(id, cms, (String) secret);
				
			}
			else
			{
				principal = sessionMgr.createTrustedPrincipal(id, cms);
			}
			return sessionMgr.logon(principal);
		}
		catch (SDKException e)
		{
			System.out.println(e.getMessage(UserSettings.getLocale(request)));
			return null;
		}
	}
    
    /**
     * Special single sign on code.
     * 
     * @see LogonUtils#logon
     */
    protected IEnterpriseSession singleSignOn(HttpServletRequest servletReq, HttpServletResponse servletResp,
            LogonForm logForm, Object userName, Object sharedSecret) throws SDKException
    {
        // get flags that determine how to single signon
        boolean bSiteminder = getServletContextBool(true, "siteminder.enabled");
        boolean bVintela = getServletContextBool(false, "vintela.enabled");
        boolean bSSOEnabled=getServletContextBool(false,"sso.enabled");
               
        // only do single signon if siteminder, vintela or sso is enabled
        if (!bSiteminder && !bVintela && !bSSOEnabled) return null;
        ISessionMgr smgr = CrystalEnterprise.getSessionMgr();

        // read the default CMS from the servlet context
        String sSmCms = this.getServlet().getServletContext().getInitParameter(
                "cms.default");
        if (sSmCms == null || sSmCms.length() == 0)
        {
            sSmCms = CEConstants.DEFAULT_APS;
        }
        Cookie[] cookies = servletReq.getCookies();
        String DefaultAuthType=this.getServlet().getServletContext().getInitParameter("authentication.default");
        if (bSiteminder)
        {
            // get SMSESSION cookie
            String sSmSession = CookieHelper.getCookieValue(cookies, "SMSESSION");
            if (sSmSession != null && sSmSession.length() > 0)
            {
                // read the siteminder authentication type from the servlet context
                String sSmAuth = this.getServlet().getServletContext()
                        .getInitParameter("siteminder.authentication");
                // remember the authentication type
                logForm.setAuthType(sSmAuth);
                // single signon with siteminder, password is empty
                return LogonUtils.logon(servletReq, sSmSession, "", sSmCms, sSmAuth);
            }
            return null;
        }
        else if (bVintela)
        {
            GSSCredential credential = null;
            GSSManager manager = null;
            // no logon if the credential cannot be extracted
            try
            {
                CredExtractor credExtractor = new CredExtractor(servletReq);
                credential = credExtractor.GetCredential();
                manager = credExtractor.GetManager();

            } catch (Exception e)
            {
                return null;
            }
            // marks vintela single sign on
            CookieHelper.addHttpOnlyCookie(servletResp, "VINTELASSO", "true", "/",
                    0);
            return smgr.logon(credential, manager, sSmCms, "secWinAD");
        }
        else
        {
        	logForm.setAuthType(DefaultAuthType);
        	
        	if(SAP_AUTH_TYPE.equals(DefaultAuthType))
        	{
        		return singleSignOnSAP(servletReq, logForm, cookies, smgr, sSmCms);	
        	}
        	else
        	{
        		String trustedAuthUserRetrieval = this.getServlet().getServletContext().getInitParameter("trusted.auth.user.retrieval");
        		if(null !=trustedAuthUserRetrieval && !"".equals(trustedAuthUserRetrieval))
        		{
        			return singleSignOnTrustedAuth(servletReq, logForm, trustedAuthUserRetrieval, sSmCms, smgr, userName, sharedSecret);
        		}
        		else
        		{            
        			return LogonUtils.logon(servletReq, "", "", sSmCms,DefaultAuthType);
        		}
        	}
        }
    }

   

    protected ActionForward autoWrapExceptionPerform(ActionMapping actionMap, ActionForm af,
            HttpServletRequest servletReq, HttpServletResponse servletResp) throws IOException,
            ServletException, SDKException
    {
        ActionForward forward = null;

        LogonForm logForm = (LogonForm) af;

        // We have to kick off the app with a logon if the ivsExitPage is set
        //
        String sIvsExitPage = CookieHelper.getCookieValue(servletReq.getCookies(),
                "ivsExitPage");
        if (null != sIvsExitPage && sIvsExitPage.length() != 0)
        {
            LogonUtility.cleanupIdentity(servletReq);
            LogonUtility.cleanupStartCookies(servletResp);
            LogonUtility.cleanupWebSessionVariables(servletReq);
            servletResp.sendRedirect(sIvsExitPage
                    + WebUtils.getQueryStrSep(sIvsExitPage) + "ivsAction" + "="
                    + "logon");
            return null;
        }

        // if a token is given, it is used to create a new identity
        String token = servletReq.getParameter("token");

        // Reuse identity in session.
        CrystalIdentity identity = (CrystalIdentity) servletReq.getSession().getAttribute(
                "CE_Session");
        if (identity != null)
        {
            if (token != null || (null != actionMap.getParameter() && !"logon".equals(actionMap.getParameter())))
            {
                // log off the current session, so we can create a new one
                try
                {
                    identity.getSession().logoff();
                } catch (RuntimeException re)
                {
                    // ignore
                }
                identity = null;
                
            } else
            {
                forward = checkLogon(identity, actionMap, servletReq, logForm);
                if (null != forward)
                {
                    return forward;
                }
                // go to last view (based on stored values in session)
                forward = LogonUtility.gotoInitialView(identity, actionMap, servletReq);
                String existingQueryStr = servletReq.getQueryString();
                if (null != existingQueryStr && existingQueryStr.length() > 0)
                {
                    forward.setPath(servletResp.encodeRedirectURL(forward.getPath() + "?"
                            + existingQueryStr));
                }
                return forward;
            }
        }

        // check if user is trying to do trusted authentication;
        // if so, get the user and sharedSecret
        Object userName = null;
        Object sharedSecret = null;
        
        String userNameParam = this.getServlet().getServletContext()
        .getInitParameter("trusted.auth.user.param");
		String sharedSecretParam = this.getServlet().getServletContext()
		.getInitParameter("trusted.auth.shared.secret");
		
		
		if (null != userNameParam && !"".equals(userNameParam))
		{
			userName = servletReq.getSession().getAttribute(userNameParam);
		}
		
		if (null != sharedSecretParam && !"".equals(sharedSecretParam))
		{
			sharedSecret = servletReq.getSession().getAttribute(sharedSecretParam);
		}			

        // With vintela the session is kept unless coming from the logon page
        if (getServletContextBool(false, "vintela.enabled")
                && !logForm.getIsFromLogonPage().equals("true"))
        {
            LogonUtility.cleanupWebSessionVariables(servletReq);
        } else
        {
            servletReq.getSession().invalidate();
        }
           
        IEnterpriseSession session = null;
        try
        {
            if (logForm.getIsFromLogonPage().equals("true"))
            {
                // read from http parameter (this is the result of a logon form)

                session = logon(servletReq, logForm);
                identity = new CrystalIdentity(session, servletReq.getSession().getServletContext());
                // Forward to no access page if user lacks right
                forward = checkLogon(identity, actionMap, servletReq, logForm);
                if (null != forward)
                {
                    return forward;
                }

                // if coming from initial login, remove vintela indicator
                CookieHelper.addHttpOnlyCookie(servletResp, "VINTELASSO", "", "/", 0);

                // Do we use persistent cookies
                String persistcookies = this.getServlet().getServletContext()
                        .getInitParameter("persistentcookies.enabled");
                if (!"false".equals(persistcookies))
                    saveLogonInfoInCookies(logForm, servletResp, LogonAction.LOGON_INFO_EXPIRY);
                else
                    saveLogonInfoInCookies(logForm, servletResp, 0);
            } else // try single signon using whatever else
            {
                // Case: user uses a logon token.
                if (token != null && !token.equals(""))
                {
                    session = CrystalEnterprise.getSessionMgr().logonWithToken(token);
                } else
                {
                    // Case: user does trusted authentication here, otherwise it just single signon
                    session = singleSignOn(servletReq, servletResp, logForm, userName,
                                sharedSecret);
                }
                
                
                if (session == null)
                {
                    // need to logon
                    forward = prepareUserLogon(logForm, actionMap, servletReq, null);
                    servletReq.getRequestDispatcher(forward.getPath()).include(servletReq,
                            servletResp);
                    return null;
                }
                identity = new CrystalIdentity(session, servletReq.getSession().getServletContext());
                // Forward to no access page if user lacks right
                forward = checkLogon(identity, actionMap, servletReq, logForm);
                if (null != forward)
                {
                    return forward;
                }
            }
            saveLogonTokenCookie(identity, servletResp);
            saveJSessionCookies(servletReq, servletResp);
            servletReq.getSession().setAttribute("CE_Session", identity);
            servletReq.getSession().setAttribute("CE_ENTERPRISESESSION", identity.getSession());
        } catch (com.dranetor.sdk.exception.SDKException e)
        {
            // we have to determine whether we are doing a real logon w/o rights, vs
            // single signon w/o rights

            // case: NoRights error
            if (null != session && null == identity && e instanceof SDKException.NoRight)
            {
                // Logoff 
                session.logoff();

                // Prepare error message about lacking rights, using application name
                String localErrMsg = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources",
                        UserSettings.getBrowserLocale(servletReq)).getString("logon.error.right.logon");
                localErrMsg = MessageFormat.format(localErrMsg, new String[]
                    { this.getServlet().getServletContext().getInitParameter(
                            "app.name") });
                ActionErrors ae = new ActionErrors();
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("logon.error.norights",
                        localErrMsg));
                this.saveErrors(servletReq, ae);

                return prepareUserLogon(logForm, actionMap, servletReq, null);
            }

            // case: Siteminder cookie present, rethrow the error
            Cookie[] cookies = servletReq.getCookies();
            String sSmSession = CookieHelper.getCookieValue(cookies,
                    "SMSESSION");
            if (sSmSession != null && sSmSession.length() > 0)
            {
                actionMap.setInput(null);
                throw e;
            }

            // case: Wrong password error
            ActionErrors ae = new ActionErrors();
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("logon.error.failure", WebUtils
                    .filterName(e.getMessage(UserSettings.getBrowserLocale(servletReq)))));
            this.saveErrors(servletReq, ae);

            return prepareUserLogon(logForm, actionMap, servletReq, null);
        }

        // update last used cookie for background images, layout, rtl etc
        LogonUtility.loadScheme(servletReq, servletResp, identity);

        // After successful logon, verify password has not expired
        if ("secEnterprise".equals(logForm.getAuthType())
            && identity.getSession().getUserInfo().getPasswordExpiry() == 0)
        {
            if (logForm.getReferer() != null && logForm.getReferer().trim().length() > 0)
            {
                servletReq.setAttribute("CE_Action", logForm.getReferer());
                servletReq.setAttribute("CE_Action_Form", logForm
                        .getRefererFormData());
            }
            String tempUrl = actionMap.findForward("chgpwd").getPath();
            tempUrl += (tempUrl.indexOf('?') == -1 ? "?" : "&");
            tempUrl += ("backURL" + "=");
            tempUrl += (Encoder.encodeURL(actionMap.getPath() + ".do"));
            tempUrl += ("&prefsPage" + "=false");
            forward = new ActionForward(tempUrl);
        }
        // If there's a referer, then go to it. This is where the user came from
        // before being redirected by invalid session.
        else if (LogonUtility.isActionPath(actionMap, logForm.getReferer()))
        {
            servletReq.setAttribute("CE_Action_Form", logForm
                    .getRefererFormData());
            // add Context path, so that security framework can determine the app.name
            servletReq.setAttribute("attr_context", WebUtils
                    .getContextPath(servletReq));
            forward = new ActionForward(servletResp.encodeRedirectURL(logForm.getReferer()), false);
        }
        // If there's no referer, and we have an action mapped to the logon page...
        else if (actionMap.getParameter() != null && "logonForm".equals(actionMap.getParameter()))
        {
            // show the logon form without an identity
            identity =null;
            forward = prepareUserLogon(logForm, actionMap, servletReq, identity);
        }
        // Else this must have been about getting the first starting page
        // (which is not a redirect), so just do the initial logon.
        else
        {
            forward = LogonUtility.gotoInitialView(identity, actionMap, servletReq);
        }
        // append the query string of the form to the forward path
        if(logForm.getQryStr()!=null && logForm.getQryStr().length()>0)
        {
            forward.setPath(forward.getPath()+(forward.getPath().indexOf("?")==-1?"?":"&"));
            forward.setPath(servletResp.encodeRedirectURL(forward.getPath()+logForm.getQryStr()));
            
        }


        return forward;
    }

    protected ActionForward checkLogon(CrystalIdentity identity, ActionMapping actionMap,
            HttpServletRequest servletReq, LogonForm logForm) throws SDKException
    {
        // check user access right
        if (null != identity)
        {
            try
            {
                IProperty property = identity.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_PORTAL");
                if (null == property || !((Boolean) property.getValue()).booleanValue())
                {
                    return actionMap.findForward("noaccess");
                }
                return null;
            } catch (SDKRuntimeException e)
            {
                // system info could not be read
                if (identity.getSession() != null)
                { // protect against null pointer before logoff
                    identity.getSession().logoff();
                }
                ActionErrors ae = new ActionErrors();
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("logon.error.nosysteminfo"));
                this.saveErrors(servletReq, ae);
                return prepareUserLogonWithoutLogonCheck(logForm, actionMap, servletReq);
            }
        }
        return null;
    }

    protected void saveJSessionCookies(HttpServletRequest servletReq, HttpServletResponse servletResp)
    {
    	String contextPaths = this.getServlet().getServletContext().getInitParameter(PROXY_CONTEXTS);
    	if(null != contextPaths && !"".equals(contextPaths))
    	{
    		String[] proxyContextPaths = StringUtils.split(contextPaths, ",");
    		String id = servletReq.getSession().getId();
    		for(int i=0; i < proxyContextPaths.length; i++)
    		{
    			String proxyContextPath = proxyContextPaths[i];
    			if(null != proxyContextPath && !"".equals(proxyContextPath))
    			{
    				Cookie cookie = new Cookie(JSESSIONID, id);
    				cookie.setPath(proxyContextPath);
    				servletResp.addCookie(cookie);
    			}
    		}
    	}
    }
}
