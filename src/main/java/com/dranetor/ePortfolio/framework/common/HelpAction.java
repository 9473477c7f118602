/*
 * Redirects the browser to help pages, adding the user's language and country as query parameters
 * when a locale is known. A non-empty customized.help.location init parameter takes precedence
 * over the default helpredir.jsp page. Both targets are prefixed with the web app's context path.
 */
package com.dranetor.ePortfolio.framework.common;

import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HelpAction extends AutoWrapExceptionAction
{

    /**
     * The method that provides the main functionality of an action.
     * Redirects to the customized help location if one is configured,
     * otherwise to the default help page.
     */
    
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        Locale locale = UserSettings.getLocale(request);
        String langQueryString = "";
        if (null != locale) {
            langQueryString = "lang=" + locale.getLanguage() + "&country=" + locale.getCountry();
        }

        String context = WebUtils.getContextPath(request);
        String helpLocation = getServlet().getServletContext().getInitParameter("customized.help.location");
        if ((helpLocation != null) && !("".equals(helpLocation))) {
            // A location that already has a query string gets the language pair joined with '&',
            // otherwise with '?'. For example, "/h/x.jsp?a=1" becomes context +
            // "/h/x.jsp?a=1&lang=en&country=US".
            if (-1 != helpLocation.indexOf('?')) {
                helpLocation = context + helpLocation + "&" + langQueryString;
            }
            else 
            {
                helpLocation = context + helpLocation + "?" + langQueryString;
            }
            response.sendRedirect(helpLocation);
            return null;
        }

        String guide = request.getParameter("guide");
        if (guide == null) guide = "user";
        // With no guide parameter and locale en_US this yields context +
        // "/help/helpredir.jsp?guide=user&lang=en&country=US".
        String defaultPath = context + "/help/helpredir.jsp" + "?" + "guide=" + guide ;
        if (!("".equals(langQueryString)))
            defaultPath += "&" + langQueryString;
        response.sendRedirect(defaultPath);
        
        // Returning null tells Struts the response is already complete.
        return null;
    }
}
