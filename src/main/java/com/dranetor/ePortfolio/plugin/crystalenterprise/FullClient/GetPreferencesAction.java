/*
 * Shows the full client preferences page: checks that the session identity may see preferences,
 * reads the stored view mode into the form, then includes the default forward and returns null.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPreferencesAction extends IdentityAwareAction {
	
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException, SDKException {
		FullClientPreferencesForm prefForm = (FullClientPreferencesForm)form;

		// Make sure they can be here..
		CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
		// Both the shown flag and the rights check must pass; failing either leads to the
		// no-access page.
		if ( (!ident.isPreferencesShown()) || (!ident.getRights().isPrefsAllowed()) ) {
			WebUtils.gotoNoAccessPage(request, response);
			return null;
		}
		
		if ( (ident.isPreferencesShown()) && (ident.getRights().isPrefsAllowed()) ) {
			// Get current preferences from SchemaBean, or create and initialize it if not available
			//Get them from session, if avail

			SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
			// A bean built from cookies here is not stored in the session by this action.
			if (schema == null) {
				schema = new SchemaBean();
				schema.setPrefsFromCookie(request);
			}

			// Falls back to "H" when no DOCUMENT_DIViewTechno preference is set.
			String value = schema.getOtherPref("DOCUMENT_DIViewTechno", "H");
			if(value.equals("H"))
			{
				value = "H";
			}			

			prefForm.setViewMode(value);                           

			request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);
			return null;
		}
		else {
			return mapping.findForward("norights-main");
		}
	}
}
