package com.dranetor.ePortfolio.framework.preference;

import com.dranetor.client.logic.util.conversion.LocaleConversion;
import com.dranetor.client.logic.util.conversion.TimeZoneConversion;
import com.dranetor.ePortfolio.framework.common.AFHelper;
import com.dranetor.ePortfolio.framework.common.CEClientConstants;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action reads the users cookie (or session var for their schema) and adds their preferences to
 * the bean. It then includes the jsp named by the mapping parameter, which prints the users preferences.
 *  
 */
public class GetPreferencesAction extends IdentityAwareAction {

	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException, SDKException {

		PreferencesForm prefForm = (PreferencesForm) form;
		SchemaBean schema = null;

		//we should not get here if the user does not have the rights but better make sure
		CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute(
				"CE_Session");
		if (ident.isPreferencesShown() && ident.getRights().isPrefsAllowed()) {

			//load the schema from the http session or if not available from the cookie
			schema = (SchemaBean) request.getSession().getAttribute("schema");
			if (schema == null) {
				schema = new SchemaBean();
				schema.setPrefsFromCookie(request);
			}
			getPrefs(request, prefForm, schema, ident);

			// The JSP named by the mapping parameter is included into this response rather than
			// forwarded to; returning null stops Struts from forwarding again.
			request.getRequestDispatcher(mapping.findForward(mapping.getParameter()).getPath())
					.include(request, response);
			return null;
		} else {
			//they cant get here so give them the no access page
			WebUtils.gotoNoAccessPage(request, response);
			return null;
		}
	}

	/**
	 * This method loads the user preferences into request objects for the jsp to use. It loads them
	 * from the schema variable unless doNotLoadFromSchema is true, populating the form as needed.
	 * 
	 * @param request
	 * @param prefForm
	 * @param schema
	 * @param ident
	 * @throws SDKException
	 */

	protected void getPrefs(HttpServletRequest request, PreferencesForm prefForm, SchemaBean schema,
			CrystalIdentity ident) throws SDKException {
		Locale locale = UserSettings.getLocale(request, ident);
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.dranetor.ePortfolio.ApplicationResources", locale);

		boolean bDashboardManagerLicense = ident.isDashboardManagerEnabled();

		// Boolean.valueOf is true only for "true" in any case; absent or other values load from
		// the schema. When skipped, the form keeps its current values and only the request
		// attributes below are set.
		if (Boolean.valueOf(request.getParameter("doNotLoadFromSchema")).booleanValue() == false) {
			//set all display variables in the form taken from the schema variable or
			//if does not exist the default value
			String value;
			// Only "1" means true; a missing flag defaults to "1" and so is true.
			value = schema.getPref("dv0", "1");
			prefForm.setDv0(value.equals("1"));
			value = schema.getPref("dv1", "1");
			prefForm.setDv1(value.equals("1"));
			value = schema.getPref("dv2", "1");
			prefForm.setDv2(value.equals("1"));
			value = schema.getPref("dv4", "1");
			prefForm.setDv4(value.equals("1"));

			value = schema.getPref("dv5", "1");
			prefForm.setDv5(value.equals("1"));

			value = schema.getPref(PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT);
			// A non-numeric stored value throws NumberFormatException, which is not caught here.
			prefForm.setVwm(Integer.parseInt(value));
			// Without the licence ndb is not set and the form keeps its current value.
			if (bDashboardManagerLicense) {
				// user should not see the Dashboard Manager pref even if it's in the user settings
				String newDashboardStr = schema.getPref("ndb", "infoview");
				prefForm.setNdb(newDashboardStr);
			}

			//start view
			//get the view from the schema variable
			value = schema.getPref("view", "0");
			// "-11" and "-12" are matched as strings before any parse; every other value is parsed
			// as an int below.
			if (value.equals("-11")) {
				// have corporate dashboard view
				prefForm.setView(Integer.parseInt(value));
				String pref = schema.getPref("AF_INITIAL_VIEW");
				if (pref == null) {
					prefForm.setCorpName("");
				} else {
					int objId = -1;
					try {
						// A non-numeric AF_INITIAL_VIEW leaves the corporate name empty.
						objId = Integer.parseInt(pref);
						List dashboardList = AFHelper.getCorporateDashboardsInOrder(objId, ident
								.getInfoStore());
						prefForm.setCorpName(AFHelper.createDashboardList(dashboardList, " / "));

					} catch (NumberFormatException e) {
						prefForm.setCorpName("");
					}
				}
			} else if (value.equals("-12")) {
				// have personal dashboard view
				prefForm.setView(Integer.parseInt(value));
				prefForm.setPersonalName(schema.getPref("AF_INITIAL_VIEW"));
			} else {
				// Folder and category names are first set to "unspecified" so they show whatever
				// view follows. A positive view is an id checked in "either" mode; if that check
				// fails the view falls back to 0.
				int view = Integer.parseInt(value);
				prefForm.setFolderName(bundle.getString("preferences.name.unspecified"));
				prefForm.setCategoryName(bundle.getString("preferences.name.unspecified"));
				if (view > 0) {
					if (!PreferencesUtility.displayFolderOrCategory(view, prefForm,
							"either", request, ident)) {
						prefForm.setView(Integer.parseInt("0"));
					}
				} else if ((ident.getRights().isFavoritesAllowed() == false && value.equals("-1"))
						|| (ident.getRights().isViewInboxAllowed() == false && value.equals("-3"))) {
					// bit of a cheat to change the value
					// user must have their saved setting changed so they can get the page to load and not error
					prefForm.setView(Integer.parseInt("0"));
				} else if (WebUtils.isMozilla(request) && value.equals("-2")) {
					//user must have their saved setting changed so they can get the page to load and not error		
					prefForm.setView(Integer.parseInt("0"));
				} else {
					// Any view value other than those handled above is kept as stored.
					prefForm.setView(view);
				}
			}
			//default navigation view
			String defaultNavigationView = "folder";
			// An identity value of 1 makes "cat" the default; a stored defaultnav still overrides
			// it.
			if (1 == ident.getDefaultNavigationView()) {
				// the identity says to display the category tree first
				defaultNavigationView = "cat";
			}
			prefForm.setDefaultnav(schema.getPref("defaultnav",
					defaultNavigationView));
			// set the AF personal dashboard menu properties
			boolean bAFInstalled = CEClientConstants.isAFInstalled(request.getSession()
					.getServletContext(), ident.getSession());
			if (bAFInstalled) {
				prefForm.setPersonalDashboardList(getAFPersonalDashboardList(
						getAFPersonalDashboardMenuList(ident, locale)));
			}

			if (bDashboardManagerLicense) {
				// set the Dashboard Manager dashboards list
				value = schema.getPref("mdb", "0");
				int dashboardId = Integer.parseInt(value);
				// Only a positive id is looked up; 0 or a negative value is stored as-is with the
				// "unspecified" name.
				if (dashboardId > 0) {
					if (!PreferencesUtility.displayCustomDashboard(dashboardId, prefForm, request,
							ident)) {
						// custom dashboard does not exist
						prefForm.setMdb(0); // user must have their saved setting changed so they can get the page to load and not error
						prefForm.setDashboardName(bundle.getString("preferences.name.unspecified"));
					}
				} else {
					prefForm.setMdb(dashboardId);
					prefForm.setDashboardName(bundle.getString("preferences.name.unspecified"));
				}
			}

			//items Per Page
			//get it and set it on the bean
			String rppStr = schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT);
			// A non-numeric stored rpp throws here; the default when missing is 10.
			int rpp = Integer.parseInt(rppStr);
			prefForm.setRppa(rpp);

			//get the stored TimeZoneId for the user - converting from iso format!
			prefForm.setZone(TimeZoneConversion.convertToID(schema.getUserTimeZone()));

			//get the stored LocaleId for the user
			prefForm.setLocale(schema.getUserLocaleId());

			//clientside session end mode
			prefForm.setClientSessionEndMode(schema.getPref(
					"clientsessionendmode",
					"AskUser"));

		}

		//get list of locale Ids
		boolean disableLocalePreference = "true".equals(getServlet().getServletContext()
				.getInitParameter("disable.locale.preference"));
		// The locale list and the attributes below are set whether or not the schema was loaded.
		List availLocaleIds = (disableLocalePreference) ? LocaleConversion.getEnglishLocaleIDs()
				: LocaleConversion.getAvailableLocaleIDs();
		request.setAttribute("localeIds", availLocaleIds);
		request.setAttribute("englishLocalesOnly", "" + disableLocalePreference);

		// set the flag for the presence of ddm license in user settings
		request.setAttribute("dashboardManager", new Boolean(
				bDashboardManagerLicense));

		// The property value is cast to Boolean, so it must hold a Boolean.
		boolean bMyInfoViewLicense = ((Boolean) ident.getSession().getSystemInfoProperties()
				.getProperty(CePropertyID.SI_ENABLE_MYINFOVIEW_DASHBOARD).getValue())
				.booleanValue();
		request.setAttribute("myInfoViewAllowed", new Boolean(bMyInfoViewLicense));

	}

	/**
	 * gets the Personal Dashboard menu List
	 * 
	 * @param ident
	 * @param locale
	 * @return the menu list, empty if there is none
	 * @throws SDKException
	 */
	private List getAFPersonalDashboardMenuList(CrystalIdentity ident, Locale locale)
			throws SDKException {
		// A null content or null list yields an empty list, so getAFPersonalDashboardList never
		// receives null.
		String data = AFHelper.getContent(ident.getInfoStore(), ident.getFavFolderId());
		if (data == null)
			return new LinkedList();
		List list = AFHelper.getPersonalDashboardMenusInOrder(locale, data);
		if (list == null)
			return new LinkedList();
		else
			return list;
	}

	/**
	 * makes the personnal dashboard menu list comma separated And returns it
	 * 
	 * @param list
	 */
	private String getAFPersonalDashboardList(List list) {
		Iterator it = list.iterator();
		StringBuffer buf = new StringBuffer();
		while (it.hasNext()) {
			buf.append(AFHelper.unescXML(it.next().toString()));
			buf.append(',');
		}
		// Drops the trailing comma: "a,b," becomes "a,b"; an empty buffer gives endIndex 0 and
		// returns "".
		int endIndex = buf.length() - 1;
		if (endIndex < 0)
			endIndex = 0;
		return buf.substring(0, endIndex);
	}

}
