/*
 * Reads the client session end mode from the user's preferences and passes it to the page of the
 * "default" forward as the request attribute "CLIENT_SESSION_END_MODE". The preferences come from
 * the web session's "schema" bean or, when that is absent, from a new bean filled from cookies.
 * The page is included, and the method returns null so Struts performs no forward.
 */
package com.dranetor.ePortfolio.framework.main;

import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * Main action which sets up the initial frames.
 */

public class MainAction extends IdentityAwareAction
{
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, com.dranetor.sdk.exception.SDKException
	{
		// retrieve the current preferences if they exist
		SchemaBean currentPrefs = (SchemaBean) request.getSession().getAttribute("schema");
		// A bean rebuilt from cookies is used only for this request and is not stored in the web
		// session.
		if (currentPrefs == null)
		{
			// get prefs from cookie
			currentPrefs = new SchemaBean();
			currentPrefs.setPrefsFromCookie(request);
		}

		// "AskUser" is the value used when the preference is not set.
		String clientsessionendmode = currentPrefs.getPref("clientsessionendmode", "AskUser");

		request.setAttribute("CLIENT_SESSION_END_MODE", clientsessionendmode);
		request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);

		return null;
	}
}
