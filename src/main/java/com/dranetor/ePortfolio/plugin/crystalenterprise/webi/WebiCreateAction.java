/*
 * Handles a request to start a new Web Intelligence document and writes the response itself, so
 * every path returns null. It first checks the interactive-reporting licence property and the
 * user's panel and create rights, then chooses a connection from the schema preferences or the
 * request. With no connection it shows the universe list. Otherwise it picks a report panel that
 * the rights allow. The Java panel is set up through gotoApplet and an included page; the other
 * panels get a built URL that is shown in the workspace or forwarded to webiview.jsp.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.torvevia.rebean.wi.ReportEngine;
import com.torvevia.rebean.wi.ReportEngines;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WebiCreateAction extends IdentityAwareAction
{
	/**
	 * This method handles requests for the Webi Create Action. It will do the following.
	 * 1. Make sure the license allows WebI and the the correct app rights are set
	 * 2. Check the Webi preference to see which type of panel to bring up
	 * 3. Build the url to pass to the viewer
	 */	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
		throws IOException, ServletException, SDKException 
	{
			// The session must hold a CrystalIdentity under "CE_Session", and the licence
			// property's value must be a Boolean.
			CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
			Boolean canCreate = (Boolean) ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_INTERACTIVE_REPORTING").getValue();
			// Passing this check means at least one of the three panel rights is granted, which
			// the fallback further down relies on.
			if(!canCreate.booleanValue() || (!ident.getRights().isWebiHtmlReportPanelAllowed() 
					&& !ident.getRights().isWebiJavaReportPanelAllowed()
					&& !ident.getRights().isWebiQueryHTMLPanelAllowed())
					|| !ident.getRights().isWebiCreateDocsAllowed())
			{
				WebUtils.gotoNoAccessPage(request, response);
				return null;
			}
		
	
		// When the session has no schema, a fresh one is filled from the request cookies instead.
		SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
		if(schema == null)
		{
			schema = new SchemaBean();
			schema.setPrefsFromCookie(request);
		}
	
	 	// from selectedcuid param, from prefs or null
		String selectedconn=schema.getPref("defaultuniv");
	 	// If the preference comes back as its own key, no default is stored; otherwise colons
	 	// become equals signs, so "a:b" becomes "a=b".
	 	if("defaultuniv".equals(selectedconn)){
	 		selectedconn=null;	
	 	}
		else {
			if(null != selectedconn) {
				selectedconn = selectedconn.replace(':', '=');
			}
		}
		//selectedcuid param takes precedence 
		String connFromParam = request.getParameter("selectedcuid");
		if(null != connFromParam && connFromParam.length() > 0) {
			selectedconn = connFromParam;
		}

		// Null, empty or "none" means no connection was chosen: the universe list is loaded into
		// the request and the "listuniv" page is included so one can be picked.
		if(null == selectedconn || selectedconn.length() == 0 || selectedconn.equals("none")) {
			WebiUtility.listUniverses(request, ident.getInfoStore());
			request.getRequestDispatcher(mapping.findForward("listuniv").getPath()).include(request, response);
			return null;
		}
		
		
		// The panel codes are "H", "J" and "I", each tied to one panel right; "J" is used when no
		// preference is stored.
		String reportPanel = schema.getOtherPref("DOCUMENT_WICreateTechno", "J");
		
		// check app rights and make sure they match the panel preference from IS
		boolean invalidPreferenceValue = (!ident.getRights().isWebiHtmlReportPanelAllowed() && reportPanel.equals("H")) ||
										 (!ident.getRights().isWebiJavaReportPanelAllowed() && reportPanel.equals("J")) ||
										 (!ident.getRights().isWebiQueryHTMLPanelAllowed() && reportPanel.equals("I"));
		
		
		// if we are set to a panel that we don't have rights to, then use a default value
		if (invalidPreferenceValue)
		{
			// The fallback tries I, then J, then H; the rights check at the top guarantees one of
			// them matches.
			if (ident.getRights().isWebiQueryHTMLPanelAllowed())
				reportPanel = "I";
			else if (ident.getRights().isWebiJavaReportPanelAllowed())
				reportPanel = "J";
			else if(ident.getRights().isWebiHtmlReportPanelAllowed())
				reportPanel = "H";
		}
		
		Locale loc = UserSettings.getLocale(request);
		// Only Chinese keeps its country, so zh_TW gives "zh_TW" while fr_FR gives "fr".
		String lang = loc.getLanguage();
		if(lang.equals("zh"))
		{
			lang = lang + "_" + loc.getCountry();
		}				
		ResourceBundle resource = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources", UserSettings.getLocale(request));
		String workspaceHeaderTitle = resource.getString("wksp.title.new");
					
		// gotoApplet must run before the include because the applet page reads the attributes it
		// sets; "lang" here is the full locale string, not the short form above.
		if("J".equals(reportPanel))
		{
			gotoApplet(request, ident, selectedconn);
			WebUtils.writeWorkspaceHeaderTitleScriptToRequest(workspaceHeaderTitle, request);
			request.setAttribute("lang", loc.toString());
			request.getRequestDispatcher(mapping.findForward("popapplet").getPath()).include(request,response);
				
		}
	
		else
		{
			String viewMode = schema.getOtherPref("DOCUMENT_WIViewTechno", "H");
			// Interactive viewing ("I") falls back to "H" when that right is missing.
			if (!ident.getRights().isWebiInteractiveViewingAllowed() && viewMode.equals("I"))
				viewMode =  "H";
			
			String url = WebUtils.getContextPath(request);
			// Only "H" uses the query wizard; "I" and any unrecognised code open the advanced
			// query panel.
			if ("H".equals(reportPanel))
				url += "/querywizard/index.jsp?viewType=" + viewMode + "&";
			else
				url += "/viewers/cdz_adv/openQueryPanel.jsp?kind=Webi&";
	
			// The connection is URL-encoded, so "a=b" is sent as "unvid=a%3Db".
			url += "unvid=" + URLEncoder.encode(selectedconn, "UTF-8") + "&lang=" + lang;
			
			// Preference vwm defaults to 2; Mozilla always goes through the webi view page
			String prefViewMode = schema.getPref(PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT);
			// Only preference "2" on a non-Mozilla browser shows the page in the workspace; every
			// other case forwards to webiview.jsp with the URL in "viewUrl".
			if (prefViewMode.equals("2") && !WebUtils.isMozilla(request))
			{
				WebUtils.showInWorkspaceWithHeaderTitle(workspaceHeaderTitle, url, request, response);
			}
			else
			{ 
				request.setAttribute("viewUrl", url);
				request.getRequestDispatcher("/InfoView/plugin/crystalenterprise/webi/webiview.jsp").forward(request, response);
			}
		}
		
		return null;
	}
	
	
	/**
	 * Starts a report-engine server instance and puts the applet parameters on the request. The
	 * instance ID is comma-separated, and its first part is the WI session while the whole string
	 * is the CDZ session, so "x,y" gives "x" and "x,y". The plugin path and applet version are
	 * copied from the servlet context init parameters.
	 */
	protected void gotoApplet(HttpServletRequest request, CrystalIdentity ident, String selectedConn) throws SDKException
	{
		ReportEngines reportEngines = WebiUtility.getReportEngines(request, ident.getSession());
		ReportEngine engine = WebiUtility.getWIReportEngine(request, reportEngines);
		String instanceID = engine.createServerInstance(); 
		
		List idParts = WebiUtility.split(instanceID, ",");
		AppletItem item = new AppletItem();
		item.setWISession((String) idParts.get(0));
		item.setCDZSession(instanceID);
		item.setConnection(selectedConn);
		
		request.setAttribute("appletparams", item);
		request.setAttribute("viewrpt.javaPluginPath", getServlet().getServletContext().getInitParameter("viewrpt.javaPluginPath"));
		request.setAttribute("applet.version", getServlet().getServletContext().getInitParameter("applet.version"));
	}	
}
