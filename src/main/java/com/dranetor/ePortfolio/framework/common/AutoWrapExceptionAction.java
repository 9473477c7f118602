package com.dranetor.ePortfolio.framework.common;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKRuntimeException;
import com.dranetor.sdk.exception.SDKServerException;
import com.dranetor.webapp.struts.framework.AbstractEnterpriseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This base class is used to perform auto wrapping exceptions.
 * It is creating and managing errors for subclasses.
 */

public abstract class AutoWrapExceptionAction extends AbstractEnterpriseAction
{
    /**
     * Common behavior for all Actions in the ePortfolio
     */
    public ActionForward process(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException
    {
        // Any exception from the check or from the subclass becomes an error page here, so
        // subclasses need not catch their own.
        try
        {
            // check qs string and reject if there is a hacking vunerability.
            if( WebUtils.scriptTagsDetected( request.getQueryString() ) )
            {
                // A query string with script tags takes the same error path as any other failure.
                throw new SDKException.InvalidArg(); // reuse exisiting non-localized error msg.
            }

            return autoWrapExceptionPerform(mapping, form, request, response);
        }
        catch( Exception e )
        {
            String message = null;

            if( e instanceof SDKException )
            {
                // get localized message of sdkexception if it is of this type
                SDKException sdkEx = (SDKException)e;
                // SDK messages are localized with the user's chosen locale rather than the
                // server's.
                message = sdkEx.getMessage( getLocale(request) );
            }
            else
            {
                message = e.getLocalizedMessage();
            }

            // Falls back to the class name so the error page never shows an empty message.
            if( message == null ){
                message = e.getClass().getName();
            }

            // put error message into the request
            ActionErrors errors = new ActionErrors();
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("common.error.general", message));
            saveErrors(request, errors);


            // With an input page, the error is shown there through the ActionErrors just saved.
            // Otherwise the global "error" forward is used, with the details in attributes.
            String input = mapping.getInput();
            if( input != null && input.length() > 0 )
            {
                // The log and action have been performed, just include <input>
                request.getRequestDispatcher(input).include(request, response);
            }
            else
            {
                // don't have input, has to forward to global error
                // save exception
                int errorCode = 0;
                // errorCode stays 0 for every type except SDKServerException, which is tested
                // before the general SDKException case so its code is kept.
                String errorType = "";
                if( e instanceof SDKServerException )
                {
                    errorCode = ((SDKServerException)e).getErrorCode();
                    errorType = CEClientConstants.EXCEPTION_SDKSERVER;
                }

                else if( e instanceof SDKException )
                    errorType = CEClientConstants.EXCEPTION_SDKEXCEPTION;
                else if( e instanceof SDKRuntimeException )
                    errorType = CEClientConstants.EXCEPTION_SDKRUNTIME;
                else
                    errorType = CEClientConstants.EXCEPTION_UNKNOWN;

                // save exception stack into session
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String errorStack = sw.toString();

                // put exception number and message into the request
                request.setAttribute(CEClientConstants.REQUEST_ERRORTYPE, errorType);
                request.setAttribute(CEClientConstants.REQUEST_ERRORNUM, new Integer(errorCode));
                request.setAttribute(CEClientConstants.REQUEST_ERRORMSG, message);
                // The stack is kept in the HTTP session, not the request. It outlives this request
                // until it is replaced or the session ends.
                request.getSession().setAttribute(CEClientConstants.REQUEST_ERRORSTACK, errorStack);

                // include uri for errrorpage
                request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
            }

            // The page was already written by include, so null tells Struts not to forward again.
            return null;

        }
    }

    /**
     * Performs the action.  Any exceptions are caught and forwarded to
     * the global error page.  The input attribute on the action mapping is
     * used to determine where to forward for specific exceptions.
     * Subclasses should override this method.
     * @see #process(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws
            IOException, ServletException, SDKException
    {
        // Default for subclasses that do not override it: nothing is done and no forward follows.
        return null;
    }

    /**
     * Returns the locale to use (based on the user's selected locale).
     */
    protected Locale getLocale( HttpServletRequest request )
    {
        return UserSettings.getLocale( request ) ;
    }
}
