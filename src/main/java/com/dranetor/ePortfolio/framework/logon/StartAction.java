package com.dranetor.ePortfolio.framework.logon;

import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKRuntimeException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.util.html.CookieHelper;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StartAction extends AutoWrapExceptionAction
{

	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
										 ActionForm form,
										 HttpServletRequest request,
										 HttpServletResponse response)
		throws java.io.IOException, ServletException, com.dranetor.sdk.exception.SDKException
	{
		ResourceBundle resBundle =
			ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources", UserSettings.getBrowserLocale(request));

		CrystalIdentity ci = null;
		String s = request.getParameter("refresh");
		if (null != s)
		{
			// if we're refreshing, CE_Session will be set as an attribute
			ci = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
			if (ci == null)
			{
				return mapping.findForward("logon");
			}
			else
			{
				return LogonUtility.gotoInitialView (ci, mapping, request);
			}
		}

		// first things first: cleanup any old ident info and the old cookies
		LogonUtility.cleanupIdentity(request);
		LogonUtility.cleanupStartCookies(response);
		LogonUtility.cleanupWebSessionVariables(request);

		String ivsExitPage = request.getParameter("ivsExitPage");
		String ivsLogonToken = request.getParameter("ivsLogonToken");
		String ivsEntSessionVar = request.getParameter("ivsEntSessionVar");
		
		boolean useLogonToken = ivsLogonToken != null && ivsLogonToken.length() > 0;
		boolean useEntSessionVar = ivsEntSessionVar != null && ivsEntSessionVar.length() > 0;
		
		if (!useLogonToken && !useEntSessionVar)
		{
			String sError = resBundle.getString("start.token.or.session.required");
			return exitWithError(sError, ivsExitPage, mapping, request, response);
		}
		
		IEnterpriseSession session = null;
		if (useLogonToken)
		{
			try
			{
				// try to logon with the provided logon token					
				session = CrystalEnterprise.getSessionMgr().logonWithToken(ivsLogonToken);
			}
			catch (SDKException e)
			{
				String sError = e.getMessage(UserSettings.getBrowserLocale(request));
				return exitWithError(sError, ivsExitPage, mapping, request, response);
			}
		}
		else
		{
			// try to get the Ent session object from the session variable name provided
			try
			{
				session = (IEnterpriseSession)request.getSession().getAttribute(ivsEntSessionVar);
			}
			catch(Exception ignored)
			{
				// Ignore the exception				
			} 
			
			// Did we get a valid session object back? 
			if (null == session)
			{
				String sError = resBundle.getString("start.entsession.var.invalid");
				return exitWithError(sError, ivsExitPage, mapping, request, response);
			}			
		}
		
		try
		{
			// Create identity using the enterprise session object				
			ci = new CrystalIdentity(session, request.getSession().getServletContext());
		}
		catch (SDKException e)
		{
			// if we got an enterprisesession but couldn't create an identity
			// we should log him out so that
			// the token count won't get screwed up.
			if (!useEntSessionVar && null != session)
				session.logoff();

			String sError;

			// Did we fail because the user does not have enough rights to log on????
			if (e instanceof SDKException.NoRight)
			{
				// Use our own string instead of e.getMessage ...
				sError = resBundle.getString("logon.error.right.logon");
				
				// fill in the application name
				sError = MessageFormat.format(sError, 
											  new String[] { getServlet().getServletContext().getInitParameter("app.name") });								
			}
			else
				sError = e.getMessage(UserSettings.getBrowserLocale(request));

			return exitWithError(sError, ivsExitPage, mapping, request, response);
		}
		
		// We have a valid Identity object at this point
		// Check if we're licensed to run
		try
		{			
			IProperty propEnablePortal = ((CrystalIdentity)ci).getSession().getSystemInfoProperties().getProperty("SI_ENABLE_PORTAL");					
			if ((null == propEnablePortal) || !((Boolean)(propEnablePortal.getValue())).booleanValue())
			{
				// We're not licensed to run the application
				// It's not an error to be displayed on the startpage
				// Send the user to the "noaccess" forward
				return mapping.findForward("noaccess");	
			}
		}
		catch(SDKRuntimeException sdkre)
		{
			// Clean up the ident object cause we couldn't determine if user had proper rights 
			if (!useEntSessionVar && null != ci.getSession()) 
				ci.getSession().logoff();

			// Something terrible went wrong and we cannot determine license!!? 
			// Show an error.
			String sError = (String) resBundle.getString("logon.error.nosysteminfo");
			return exitWithError(sError, ivsExitPage, mapping, request, response);			
		}
		
		// if we're using an existing session object add a cookie holding the session variable
		if (useEntSessionVar)
			CookieHelper.addHttpOnlyCookie(response,
								 "ivsEntSessionVar",
								 ivsEntSessionVar,
								 "/",
								 0);

			if (null != ivsExitPage && ivsExitPage.length() > 0)
			CookieHelper.addHttpOnlyCookie(response,
								 "ivsExitPage",
								 ivsExitPage,
								 "/",
								 0);

			// store the logon token in a cookie
		CookieHelper.addHttpOnlyCookie(response,
							 "CE_LogonToken",
							 ci.getLogonToken(),
							 "/",
							 0);
		// store in our web session
		request.getSession().setAttribute("CE_Session", ci);
		// also store the enterprise session in the web session
		request.getSession().setAttribute("CE_ENTERPRISESESSION", ci.getSession());

		// create and store configuration preferences using the user's prefs (if any)
		LogonUtility.loadScheme(request, response, ci);
		return LogonUtility.gotoInitialView (ci, mapping, request);
	}



    protected ActionForward exitWithError(String sError, String ivsExitPage, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response) throws IOException
    {
    	if (null != ivsExitPage && ivsExitPage.length() != 0 && isSameSiteUrl(ivsExitPage, request))
    	{
    		// we have an exit page on this site: redirect to it with the error message
			StringBuffer outUrl = new StringBuffer(ivsExitPage);
			outUrl.append( WebUtils.getQueryStrSep(ivsExitPage) );

			outUrl.append("ivsAction").append("=").append("error");
			outUrl.append("&");
			outUrl.append("ivsMsg").append("=").append( Encoder.encodeURL(sError) );

			response.sendRedirect ( outUrl.toString() );
			return null;
    	}
    	else {
    		// we don't have an exitPage: use the default start page
	    	ActionErrors errors = new ActionErrors();
	    	errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("logon.error.norights", sError));
	 		saveErrors(request, errors);
	 		return mapping.findForward("logon");
    	}   		
    }

    private static boolean isSameSiteUrl(String url, HttpServletRequest request)
    {
    	try
    	{
    		URI uri = new URI(url);
    		if (uri.getScheme() == null && uri.getAuthority() == null)
    			return !url.startsWith("//");
    		String scheme = uri.getScheme();
    		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
    			&& request.getServerName().equalsIgnoreCase(uri.getHost());
    	}
    	catch (URISyntaxException e)
    	{
    		return false;
    	}
    }
}
