/*
 * Gets a list of buttons from ButtonUtil, using the parameter string set on this action's Struts
 * mapping, and puts it in the request as "buttons". It then includes the page of the "default"
 * forward, which writes the output directly into the response, and returns null so Struts performs
 * no further forward.
 */
package com.dranetor.ePortfolio.framework.main;

import com.dranetor.ePortfolio.framework.buttons.ButtonUtil;
import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * Action class called to retrieve dynamic headerplus buttons.
 */

public class HeaderPlusButtonsAction extends AutoWrapExceptionAction
{
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, com.dranetor.sdk.exception.SDKException
	{	
		List buttons = ButtonUtil.getButtons (request, mapping.getParameter());
		request.setAttribute("buttons", buttons);

		request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);

		return null;
	}
}
