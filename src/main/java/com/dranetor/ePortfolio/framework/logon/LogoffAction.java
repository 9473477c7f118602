package com.dranetor.ePortfolio.framework.logon;

import com.torvevia.rebean.wi.ReportEngines;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.webapp.util.html.CookieHelper;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogoffAction extends Action
{
    public LogoffAction()
    {
    }

    public ActionForward perform(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        Cookie[] cookies;
        String exitUrl;

        SchemaBean schemaBean =
            (SchemaBean) request.getSession().getAttribute("schema");
        if (schemaBean == null)
        {
            schemaBean = new SchemaBean();
            schemaBean.setPrefsFromCookie(request);
        }

        // Get the URL to which we'll send this user after his logoff
        ServletContext servletContext = getServlet().getServletContext();
        exitUrl = servletContext.getInitParameter("url.exit");

        // Get ReportEngines, and kill it.
        ReportEngines re = (ReportEngines)request.getSession().getAttribute("ReportEngines");
        if (re != null)
        {
            re.close();
            re = null;
            request.getSession().setAttribute("ReportEngines",re);
        }
        String ivsExitPage = CookieHelper.getCookieValue(request.getCookies(),"ivsExitPage");

        // flag used to determine if this is a iWebview session
        boolean iViewerSession = (null != ivsExitPage && ivsExitPage.length() != 0);

        //Cleanup the identity of user in request wrapper.
        LogonUtility.cleanupIdentity(request);

        //Remove cookies for autostart viewer
        LogonUtility.cleanupStartCookies(response);

        //Clear out the logon token cookie from the users browser.
        CookieHelper.addHttpOnlyCookie(response, "CE_LogonToken", "", "/", 0);
        // remove any prefs cookie so that preferences do not persist across logins
        CookieHelper.addHttpOnlyCookie(response, "ePortfolio_prefs", "", "/", 0 );
        // remove any prefs cookie so that preferences do not persist across logins
        CookieHelper.addHttpOnlyCookie(response, "ePortfolio_otherPrefs", "", "/", 0 );
        //delete VINTELASSO cookie
        CookieHelper.addHttpOnlyCookie(response, "VINTELASSO", "", "/", 0);

        //Blank the prefs cookie value in the request.
        cookies = request.getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++)
        {
            if ("ePortfolio_prefs".equals(cookies[i].getName()))
            {
                cookies[i].setValue("");
            }
        }


        if (iViewerSession)
        {
            //Cleanup websession variables from the session.
            LogonUtility.cleanupWebSessionVariables(request);
        }
        else
        {
            request.getSession().invalidate(); //Invalidate the session.
        }

        // On an exit request or a trusted logon, go to the exit URL
        String trustedLogonUserErbProperty =
            getServlet().getServletContext().getInitParameter("trusted.auth.user.retrieval");

        if ("true".equals(request.getParameter("exit")) ||
            ( (null != trustedLogonUserErbProperty) && (trustedLogonUserErbProperty.length() > 0)) )
        {
            response.sendRedirect(exitUrl);
        }
        else
        {
            if (iViewerSession)
            {
                //In case of iViewerSession, redirect to the exit page with a query string.
                response.sendRedirect(ivsExitPage + WebUtils.getQueryStrSep(ivsExitPage) + "ivsAction=" + "done");
            }
            else
            {
                String smsessionCookie = CookieHelper.getCookieValue(cookies, "SMSESSION");
                boolean siteminderEnabled = true;
               try {
                String siteminderEnabledStr = this.getServlet().getServletContext().getInitParameter("siteminder.enabled");
                if(siteminderEnabledStr!= null && siteminderEnabledStr.length()>0)
                {
                    Boolean siteminderEnabledBool = new Boolean(siteminderEnabledStr);
                    siteminderEnabled = siteminderEnabledBool.booleanValue();
                }
               }
               catch (Exception e){
               }
                if (siteminderEnabled && smsessionCookie!= null && smsessionCookie.length()>0)
                {
                    RequestDispatcher rd =
                        request
                        .getRequestDispatcher(mapping.findForward("siteminderLogoff").getPath());
                    rd.include(request, response);
                }
                else//Normal logoff page
                {
                    RequestDispatcher rd =
                        request
                        .getRequestDispatcher(mapping.findForward(mapping.getParameter()).getPath());
                    rd.include(request, response);
                }
            }
        }
        return null;
    }
}
