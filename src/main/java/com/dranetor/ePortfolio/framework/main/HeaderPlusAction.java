/*
 * Builds the menu data and script snippets a header page needs, then includes the page of the
 * "default" forward into the response and returns null, so Struts does no forward of its own. It
 * takes preferences from the web session's "schema" bean, or rebuilds them from cookies, and the
 * identity stored under "CE_Session". It walks every plugin configuration of the "ePortfolio"
 * application and passes each create, upload and appsframe action through the plugin's helper, or
 * a shared default helper, against the session and info store. The actions that pass are collected
 * into lists and per-ProgID maps. The three helper methods each return the source of one
 * JavaScript function whose body depends on the user's settings and rights.
 */
package com.dranetor.ePortfolio.framework.main;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.listing.PluginNewItem;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.framework.IApplicationMgr;
import com.dranetor.webapp.framework.IPluginConfiguration;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * Action class called to retrieve dynamic headerplus includes.
 */

public class HeaderPlusAction extends IdentityAwareAction
{
	private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.ApplicationResources";

	/**
	 * Fallback for any plugin config that has no helper of its own; the anonymous subclass adds
	 * nothing, so actions are checked exactly as AbstractPluginHelper does it, and one instance
	 * serves every request.
	 */
	private static final IDesktopPluginHelper s_defaultHelper = new AbstractPluginHelper()
		{
		};
		
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, com.dranetor.sdk.exception.SDKException
	{	
		// retrieve the current preferences
		SchemaBean currentPrefs = (SchemaBean) request.getSession().getAttribute("schema");
		// With no bean in the web session, a fresh one is filled from the request cookies and used
		// only for this request; it is not stored back into the session.
		if (currentPrefs == null)
		{
			// get prefs from cookie
			currentPrefs = new SchemaBean();
			currentPrefs.setPrefsFromCookie(request);
		}

		// get the ident object
		CrystalIdentity ci = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

		// retrieve information for menu display
		List createList = new ArrayList();
		List uploadList = new ArrayList();
		List appsframeList = new ArrayList();
		// Keyed by plugin ProgID, each value is a comma-separated list of single-quoted action
		// paths; for example, two create actions with paths a and b give "'a', 'b'".
		Hashtable progIdMap = new Hashtable();
		Hashtable uploadProgIdMap = new Hashtable();
		// Stays empty unless a MyInfoView create action supplies window properties; an empty value
		// is replaced by the default string further down.
		String dashboardWindowProps = "";
		// Starts as "true" and is reset only after all plugins are processed, so an exception
		// thrown inside the loop never reaches the license line.
		String myInfoViewDisabled = "true";
		Hashtable popupMap 			= new Hashtable();

		try
		{						
			IApplicationMgr appMgr = AppMgrFactory.getApplicationMgr();
			IApplication app = appMgr.getApplication("ePortfolio");
			Collection pluginconfigurations = app.getPluginConfigurations();
			Iterator pcIter = pluginconfigurations.iterator();
			
			while (pcIter.hasNext())
			{
				IDesktopPluginConfig config = (IDesktopPluginConfig)pcIter.next();
				
				// retrieve create actions
				if(config.getHasCreateAction())
				{
					IAction[] actions = config.getCreateActions();
					
					// we need to validate the objects for the "Create" menu
					IDesktopPluginHelper pluginHelper = config.getPluginHelper();
					if (null == pluginHelper) 
						pluginHelper = s_defaultHelper;
						
					// Only the ActionBeans the helper returns become menu items; the last argument
					// is passed as null.
					ActionBean[] actionBeans = pluginHelper.checkActions(actions, ci.getSession(), ci.getInfoStore(), null);
					for(int i=0; i<actionBeans.length; i++)
					{
						ActionBean ab = actionBeans[i];
						createList.add(new PluginNewItem(((IPluginConfiguration)config).getProgID(), ab.getDescriptionID(), ab.getPath(), ((IPluginConfiguration)config).getResource(), config.getIconKey()));
						// A second action of the same plugin is appended to the existing entry, so
						// "'a'" followed by path b becomes "'a', 'b'".
						if (progIdMap.containsKey(((IPluginConfiguration)config).getProgID()))
						{
							String existingstring = (String)progIdMap.get(((IPluginConfiguration)config).getProgID());
							progIdMap.put(((IPluginConfiguration)config).getProgID(), existingstring + ", " + "'" + ab.getPath() + "'");
						}
						else
							progIdMap.put(((IPluginConfiguration)config).getProgID(), "'" + ab.getPath() + "'");
							
						// add any window properties to a list for javascript processing
						String windowprops = ab.getWindowProps();
						// Only actions with non-empty window properties go into popupMap, keyed by
						// path; a later action with the same path replaces the earlier entry.
						if (windowprops != null && windowprops.length() > 0)
						{
							popupMap.put(ab.getPath(), windowprops);

							// set the myinfoview windowprops for use later
							if (((IPluginConfiguration)config).getProgID().equals("CrystalEnterprise.MyInfoView"))
								dashboardWindowProps = windowprops;
						}
					}
				}
				
				// retrieve upload action
				// we assume we only have one upload action per config
				if(config.getHasUploadAction())
				{
					IAction action = config.getUploadAction();
					
					IDesktopPluginHelper pluginHelper = config.getPluginHelper();
					if (null == pluginHelper) 	
						pluginHelper = s_defaultHelper;
					
					// validate the object for the upload menu
					IAction[] actions = new IAction[1];
					// checkActions takes an array, so the single upload action is wrapped in a
					// one-element array.
					actions[0] = action;
					ActionBean[] actionBeans = pluginHelper.checkActions(actions, ci.getSession(), ci.getInfoStore(), null);

					// we'll only have 1 item since we only passed one item to validate
					for(int i=0; i<actionBeans.length; i++)
					{
						ActionBean ab = actionBeans[i];

						// tack on the current programid so we'll know which plugin was called
						// when the upload completes.
						String path = ab.getPath() + "&progid=" + ((IPluginConfiguration)config).getProgID();
						// The item, the upload list and uploadProgIdMap all carry the extended
						// path; for example, "upload.do?x=1" for ProgID P becomes
						// "upload.do?x=1&progid=P".
						PluginNewItem p = new PluginNewItem(((IPluginConfiguration)config).getProgID(), ab.getDescriptionID(), path, ((IPluginConfiguration)config).getResource(), config.getIconKey());	
						uploadList.add(p);
						if (uploadProgIdMap.containsKey (((IPluginConfiguration)config).getProgID()))
						{
							String existingstring = (String)uploadProgIdMap.get(((IPluginConfiguration)config).getProgID());
							uploadProgIdMap.put (((IPluginConfiguration)config).getProgID(), existingstring + ", " + "'" + path + "'");
						}
						else
							uploadProgIdMap.put(((IPluginConfiguration)config).getProgID(), "'" + path + "'");							
					}
				}
				
				// retrieve the appsframe action
				if (config.getHasAppsframeAction())
				{
					IDesktopPluginHelper pluginHelper = config.getPluginHelper();
					if (null == pluginHelper) 	
						pluginHelper = s_defaultHelper;

					IAction[] actions = config.getAppsframeActions();
					ActionBean[] actionBeans = pluginHelper.checkActions(actions, ci.getSession(), ci.getInfoStore(), null);
					
					for(int i=0; i<actionBeans.length; i++)
					{
						ActionBean ab = actionBeans[i];
						PluginNewItem pni = new PluginNewItem(((IPluginConfiguration)config).getProgID(), ab.getDescriptionID(), ab.getPath(), ((IPluginConfiguration)config).getResource(), config.getIconKey());
						appsframeList.add (pni);
					}
				}
			}	

			// we've finished with collecting menu information
			
			boolean bMyInfoViewLicense = ((Boolean)
											(ci.getSession().getSystemInfoProperties().getProperty(CePropertyID.SI_ENABLE_MYINFOVIEW_DASHBOARD).getValue()))
											.booleanValue();
			// The flag is the negation of the license value; a licensed system gives "false".
			myInfoViewDisabled = String.valueOf(!bMyInfoViewLicense).toLowerCase();
		}
		catch (WebException ex)
		{
			// A WebException from the application manager is wrapped in SDKException.Unexpected,
			// so it leaves through the SDKException this method declares.
			throw new SDKException.Unexpected(ex);
		}
		
		// The locale is chosen from both the request and the identity; the bundle is used only for
		// the search-area label in applyRights.
		ResourceBundle resBundle =
			ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request, ci));

		// use the default dashboard window properties if none were configured
		if (dashboardWindowProps.length() == 0)
			dashboardWindowProps = "fullscreen=yes,location=no,scrollbars=yes,menubars=no,toolbars=no,resizable=yes";

		// These attributes are read by the page included below; the three script strings are built
		// after the plugin loop.
		request.setAttribute("dashboardWindowProps", dashboardWindowProps);
		request.setAttribute("createlist", createList);
		request.setAttribute("uploadlist", uploadList);
		request.setAttribute("popupmap", popupMap);
		request.setAttribute("createmap", progIdMap);
		request.setAttribute("uploadmap", uploadProgIdMap);		
			
		request.setAttribute("applyAppSettings",  applyAppSettings(ci));
		request.setAttribute("applyRights",  applyRights(ci, resBundle));
		request.setAttribute("disableMyInfoView", myInfoViewDisabled);
		request.setAttribute("setInitialView", setInitialView(ci, currentPrefs));
		request.setAttribute("appsframelist", appsframeList);
		
		// An include writes the page into the current response; returning null tells Struts the
		// response is already handled.
		request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);

		
		return null;
	}

	/**
	 * With preferences shown, the result is the empty function "function
	 * applyAppSettings()\n{\n}\n"; otherwise its body sets showPreferences = false.
	 */
	protected String applyAppSettings(CrystalIdentity ci)
	{
		String scriptStr = "function applyAppSettings()\n{\n";
		
		if (!ci.isPreferencesShown())
			scriptStr += "showPreferences = false;\n";
			
		scriptStr += "}\n";
		
		return scriptStr;
	}	

	/**
	 * Each missing right appends one or more client-side statements; a user who holds every right
	 * gets a function with an empty body.
	 */
	protected String applyRights(CrystalIdentity ci, ResourceBundle resBundle) throws SDKException
	{
		// update the scriptStr if the user is missing any rights
		StringBuffer scriptStr = new StringBuffer();
		scriptStr.append("function applyRights()\n{\n");
		
		if (!ci.getRights().isCreateCategoriesAllowed())
		{
			scriptStr.append("createCategoriesAllowed = false;\n");
			scriptStr.append("menuNew.getItem(menuNewIdMap['newCategory']).setDisabled(true);\n");
		}
		if (!ci.getRights().isCreateFoldersAllowed())
		{
			scriptStr.append("createFoldersAllowed = false;\n");
			scriptStr.append("menuNew.getItem(menuNewIdMap['newFolder']).setDisabled(true);\n");
		}			
		// Disable creating 'Dashboard...' menu item if user does not have rights to create dashboard
		if (!ci.getRights().isCreateDashboardsAllowed())
		{			
			scriptStr.append("disableNewMenuItem('CrystalEnterprise.MyInfoView');\n");
		}
		if (!ci.getRights().isSendDocsAllowed())
			scriptStr.append("toolbarItems[toolbarIdMap['btnSend']].setDisabled(true);\n");

		// With simple search denied, the current search area is unchecked, four area items are
		// disabled, _lastSearchArea becomes 'not', and the search button is relabelled and
		// disabled.
		if (!ci.getRights().isSimpleSearchAllowed())
		{
			scriptStr.append("toolbarItems[toolbarIdMap['inputSearch']].setDisabled(true);\n");
			
			scriptStr.append("searchAreaMenu.getItem(searchAreaMenuIdMap[_lastSearchArea]).check(false);\n");
			scriptStr.append("searchAreaMenu.getItem(searchAreaMenuIdMap['searchData']).setDisabled(true);\n");
			scriptStr.append("searchAreaMenu.getItem(searchAreaMenuIdMap['searchAll']).setDisabled(true);\n");
			scriptStr.append("searchAreaMenu.getItem(searchAreaMenuIdMap['searchTitle']).setDisabled(true);\n");
			scriptStr.append("searchAreaMenu.getItem(searchAreaMenuIdMap['searchKeyword']).setDisabled(true);\n");
			
			scriptStr.append("_lastSearchArea = 'not';\n");
			// The label is placed inside a single-quoted JavaScript literal, so it is
			// JavaScript-encoded first.
			String sArea = Encoder.encodeJS(resBundle.getString("listing.header.search.area"));
			scriptStr.append("btnSearchArea.changeText('" + sArea + "');\n");
			scriptStr.append("toolbarItems[toolbarIdMap['btnSearch']].setDisabled(true);\n");
		}
		
		if (!ci.getRights().isAdvancedSearchAllowed())
			scriptStr.append("searchAreaMenu.getItem(searchAreaMenuIdMap['searchAdvanced']).setDisabled(true);\n");
			
		// When preferences are hidden, no prefs-button statement is added; applyAppSettings
		// already sets showPreferences = false in that case.
		if (ci.isPreferencesShown())
		{
			if (!ci.getRights().isPrefsAllowed())
				scriptStr.append("toolbarItems[toolbarIdMap['btnPrefs']].setDisabled(true);\n");	
		}
			
		scriptStr.append("}\n");
		
		return scriptStr.toString();
	}

	/**
	 * The body sets showFolders = false only when the preferences say the initial view is not
	 * folders.
	 */
	protected String setInitialView(CrystalIdentity ci, SchemaBean currentPrefs) throws SDKException
	{
		String scriptStr = "function setInitialView()\n{\n";
		
		if (!currentPrefs.getInitialViewIsFolders(ci))
			scriptStr += "showFolders = false;\n";
			
		scriptStr += "}\n";
		
		return scriptStr;
	}
}
