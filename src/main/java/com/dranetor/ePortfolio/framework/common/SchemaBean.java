package com.dranetor.ePortfolio.framework.common;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.LocaleConversion;
import com.dranetor.client.logic.util.holder.StringHolder;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.security.IUserInfo;
import com.dranetor.sdk.plugin.desktop.user.IUser;
import com.dranetor.sdk.plugin.desktop.user.IUserBase;
import com.dranetor.webapp.util.html.CookieHelper;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Get the various schema-related resources for the current installation.
 * The SchemaBean asks the application context for information about the current
 * schema and finds the absolute path to the schema's resources. 
 * 
 */
public class SchemaBean implements Serializable
{
	public SchemaBean()
	{
		m_prefsMap = new Hashtable();
		m_otherPrefsMap = new Hashtable();
		m_gotBaseSchemaInfo = false;
		m_gotSchemaPath = false;
		m_styleSheetFile = "default.css";  //default value
		// Marker value, not a locale ID; commitPrefs checks for it.
		m_userLocaleId = "userDefaultLocale";
		m_userTimeZone = TimeZone.getDefault();		
	}
  
	/**
	 * Uses the InfoStore to get the user's preferences and the sesion to get Locale.
	 * @param request  HttpServletRequest with the session info
	 * @param response HttpServletResonse 
	 * @throws SDKException if can't recover the session or if something else goes wrong in the SDK
	 * @return void
	 */
	public void setPrefsFromAPS(HttpServletRequest request, HttpServletResponse response) throws SDKException
	{
		// Clearing this makes the next getUrl read schema.default from the servlet context again.
		m_gotSchemaPath = false;
		// Requires a CrystalIdentity stored under "CE_Session" in the session.
		CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
		
		// Read the preferences from the APS
		m_styleSheetFile = ident.getStyleSheetFile();
		m_userLocaleId = ident.getUserLocaleId();
		m_userTimeZone = ident.getUserTimeZone();		
		loadAllPreferences(response, ident);
		
		// The cookies mirror the APS values, so a later session can rebuild this bean from cookies
		// alone through getCurrent.
		saveCookie(response, "infoview_css", m_styleSheetFile);
		saveCookie(response, "infoview_userLocale", m_userLocaleId);
		saveCookie(response, "infoview_userTimeZone", m_userTimeZone.getID());	
	}	
	
	/** 
	 * Parses the ePortfolio_prefs cookie and load the contents into memory. 
	 * Note that the preferences are not sent to the APS until commitPrefs() is called. 
	 * @param request HttpServletRequest with the session info
	 * @return void
	 */
	public void setPrefsFromCookie(HttpServletRequest request)
	{
		m_gotSchemaPath = false;
		// Get the preferences from the cookies
		String otherPrefs = CookieHelper.getCookieValue(request.getCookies(), "ePortfolio_otherPrefs");
		String prefs = CookieHelper.getCookieValue(request.getCookies(), "ePortfolio_prefs");
				
		// Only ePortfolio_prefs has deprecated names removed; ePortfolio_otherPrefs is taken as
		// is.
		initializePrefsMap(prefs);
		m_otherPrefsMap = parsePreferencesString(otherPrefs);

		String styleSheetFile = CookieHelper.getCookieValue(request.getCookies(), "infoview_css");		
		// An empty cookie value keeps the current value, which starts as the constructor default.
		if (!styleSheetFile.equals(""))
		{
			m_styleSheetFile = styleSheetFile;
		}
		
		String userLocaleId = CookieHelper.getCookieValue(request.getCookies(), "infoview_userLocale");			
		if (userLocaleId.length() > 0)
		{
			m_userLocaleId = userLocaleId;
		}
		
		String userTimeZoneId = CookieHelper.getCookieValue(request.getCookies(), "infoview_userTimeZone");
		if (userTimeZoneId.length() > 0)
		{
			m_userTimeZone = TimeZone.getTimeZone(userTimeZoneId);
		}				
	}

	/**
	 * Returns the user preference for the given name. 
	 * Return null if the name cannot be found.
	 * @param name of the preference
	 * @return String
	 */
	public String getPref(String name)
	{
		return getPref(name, null);
	}
	
	/**
	 * If no name is found, then return defaultValue.
	 * Returns the user preference for the given name.
	 * @param name of the preference
	 * @param defaultValue The value in case preference was not found.
	 * @return String
	 */
	public String getPref(String name, String defaultValue)
	{
		// Because null cannot be stored, null from get always means the name is absent.
		String returnValue  = (String)m_prefsMap.get(name);
		
		if (returnValue == null)
		{
			returnValue = defaultValue;
		}
		return returnValue;
	}

	/**
	 * Update the user preferences in memory (makes sure to call commitPrefs to write out to disk)
	 * @param name  preference
	 * @param value new value of the preference
	 * @return void
	 */
	public void setPref(String name, String value)
	{
		// The map is always a Hashtable, which refuses null names and values, so a null value here
		// throws NullPointerException.
		m_prefsMap.put(name, value);
	}
	
	/**
	 * Removes the user preference in memory. 
	 * (makes sure to call commitPrefs to write out to disk)
	 * @param name  preference
	 * @return void
	 */
	public void removePref(String name)
	{
		m_prefsMap.remove(name);
	}
	
	/**
	 * Writes out the user preferences, residing in memory, to disk (i.e. APS and cookies). Preferences schould be commited
	 * for changes during a session to be remembered.
	 * @param request  HttpServletRequest with the session info
	 * @param response HttpServletResonse 
	 * @throws SDKException if can't recover the session to the APS
	 * @return void
	 */
	public void commitPrefs(HttpServletRequest request, HttpServletResponse response) throws SDKException
	{
		// Write to APS
		CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
		IUserInfo userInfo = ident.getSession().getUserInfo();

		// The same string goes to the APS profile and to the cookie, so both hold identical
		// content.
		String prefs = createPreferencesString(m_prefsMap);

		userInfo.setProfileString("desktopsettings", prefs);
		
				
		// Write the cookie back out
		saveCookie(response, "ePortfolio_prefs", prefs);
		
		userInfo.setTimeZone(m_userTimeZone);
		saveCookie(response, "infoview_userTimeZone", m_userTimeZone.getID());

		// The marker is not a locale ID; it selects the user's default locale instead of being
		// converted.
		if ("userDefaultLocale".equals(m_userLocaleId))
		{
			userInfo.setUserDefaultLocale();
		}
		else
		{
			userInfo.setLocale(LocaleConversion.convertToLocale(m_userLocaleId));
		}
 
		saveCookie(response, "infoview_userLocale", m_userLocaleId);
									
		//set this to false so that the next time it's set, the CMS info will be correctly used
		m_gotSchemaPath = false;
	}

	/**
	 * Returns the user preference for the given name. 
	 * If no name is found, then return defaultValue.
	 * @param name of the preference
	 * @param defaultValue The value in case preference was not found
	 * @return String
	 */
	public String getOtherPref(String name, String defaultValue)
	{
		String returnValue = (String)m_otherPrefsMap.get(name);

		if (returnValue == null)
		{
			returnValue = defaultValue;
		}
		
		return returnValue;
	}
	
	/**
	 * Update the user preferences in memory (makes sure to call commitOtherPrefs to write out to disk)
	 * @param name  preference
	 * @param value new value of the preference
	 * @return void
	 */
	public void setOtherPref(String name, String value)
	{
		m_otherPrefsMap.put(name, value);
	}

	/**
	 * Removes the user preference in memory. 
	 * (makes sure to call commitOtherPrefs to write out to disk)
	 * @param name  preference
	 * @return void
	 */	
	public void removeOtherPref(String name)
	{
		m_otherPrefsMap.remove(name);
	}	
	
	
	/**
	 * Writes out the user other preferences, residing in memory, to disk (i.e. APS and cookies). Preferences schould be commited
	 * for changes during a session to be remembered.
	 * @param request  HttpServletRequest with the session info
	 * @param response HttpServletResonse 
	 * @throws SDKException if can't recover the session to the APS
	 * @return void
	 */
	public void commitOtherPrefs(HttpServletRequest request, HttpServletResponse response) throws SDKException
	{
		// With an empty map nothing is written: neither the APS nor the ePortfolio_otherPrefs
		// cookie is updated.
		if (m_otherPrefsMap.size() > 0)
		{

			CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
			IInfoStore infoStore = ident.getInfoStore();

			// Get the user object from the APS
			int userID = ident.getSession().getUserInfo().getUserID();
			ITraversalLogic traversal = TraversalLogic.getInstance();
			Query qry = new Query("SI_ID, SI_NAME, SI_DATA", "CI_SYSTEMOBJECTS", "SI_ID = " + userID, "");
			IInfoObjects users = traversal.getInfoObjects(infoStore, qry);
			// This throws before any profile string is changed.
			if (users.size() < 1)
			{
				throw new SDKException.InvalidObjectID(userID);
			}
			else
			{
				IUser user = (IUser)users.iterator().next();
			
				Iterator iter = m_otherPrefsMap.keySet().iterator();
				while(iter.hasNext())
				{
					String key = (String)iter.next();
					((IUserBase)user).setProfileString(key, (String)m_otherPrefsMap.get(key));
				}
				
				// Write to APS
				infoStore.commit(users);


				// Write the cookie
				String otherPrefs = createPreferencesString(m_otherPrefsMap);			
				// The cookie is written only after infoStore.commit returns, so a failed commit
				// leaves the old cookie in place.
				saveCookie(response, "ePortfolio_otherPrefs", otherPrefs);
			}
		}
	}

	/**
	 * Get the URL of the current stylesheet to use within the application.
	 * The current stylesheet is held in m_styleSheetFile.
	 * You must pass in the current servlet context.
	 * @param context
	 * @return String
	 */
	public String getStyleSheetUrl(ServletContext context)
	{
		// getUrl strips "file:", so "default.css" is looked up as "*default.css" and matched
		// against the configured prefixes.
		return getUrl(context, "file:*" + m_styleSheetFile);
	}

	/**
	 * Get the current locale Id.
	 * @return String
	 */
	public String getUserLocaleId()
	{
		return m_userLocaleId;	
	}
	
	/**
	 * Set the current user locale.
	 * @param localeId -
	 * @return void
	 */
	public void setUserLocaleId(String localeId)
	{
		m_userLocaleId = localeId;
	}
	
	/**
	 * Get the current time zone.
	 * @return TimeZone
	 */
	public TimeZone getUserTimeZone()
	{
		return m_userTimeZone;
	}
	
	/**
	 * Sets the user time zone (m_userTimeZone).
	 * @param timeZone
	 * @return void
	 */
	public void setTimeZone(TimeZone timeZone)
	{
		m_userTimeZone = timeZone;
	}
	
	/**
	 * Returns the URL for the given resource.
	 * This will do a lookup into the servlet context for the prefix, and prepend the resource URL with this prefix.
	 * If a prefix has not been defined in the servlet context, it is assumed that this is a global resource.
	 * @param context the current servlet context
	 * @param res the resource to get a URL for.
	 * @return String
	 */
	public String getUrl(ServletContext context, String res)
	{
		// Base schema info is read once per bean, and its flag is never cleared. The schema path
		// is read again after setPrefsFromAPS, setPrefsFromCookie or commitPrefs clears its flag.
		if(!m_gotBaseSchemaInfo)
		{
			StringHolder  resNotFound = new StringHolder();
			if(!grabBaseSchemaInfo(context, resNotFound))
			{
				// A missing init parameter makes getUrl return that parameter's name instead of a
				// URL.
				return resNotFound.get();
			}
		}
		if(!m_gotSchemaPath)
		{
			StringHolder  resNotFound = new StringHolder();
			if(!grabSchemaPath(context, resNotFound))
			{
				return resNotFound.get();
			}
		}
	
		String file;
		// A "file:" resource is used literally. Anything else names a servlet init parameter
		// holding the file, and an undefined parameter comes back unchanged.
		if (res.substring(0, 5).equals("file:"))
		{
			file = res.substring(5);
		}
		else
		{
			file = context.getInitParameter(res);
		}
		
		if (file == null)
		{
			return res;
		}

		// Example: with schema.prefix "~" and schema.default "/s", "~a.css" becomes "/s/a.css". A
		// file with neither prefix goes under the global path when only a schema prefix is
		// configured, and under the schema path otherwise.
		if (m_schemaPrefixExists && file.indexOf(m_schemaPrefix) == 0)
		{
			return m_schemaPath + file.substring(m_schemaPrefix.length());
		}
		else if (m_globalPrefixExists && file.indexOf(m_globalPrefix) == 0)
		{
			return m_globalPath + file.substring(m_globalPrefix.length());
		}
		else if (m_schemaPrefixExists && !m_globalPrefixExists)
		{
			return m_globalPath + file;
		}
		else
		{
			return m_schemaPath + file;
		}
	}

	/**
	 * Initialize the preferences map from the given preferences string, but remove 
	 * any deprecated preference values.
	 */
	private void initializePrefsMap(String prefs)
	{
		m_prefsMap = parsePreferencesString(prefs);

		// If we encounter any deprecated preferences in InfoView's existing desktop 
		// settings string, they should be removed, so that any future writing of the 
		// desktop string does not write it back again.
		for (int i = 0; i < PreferenceConstants.DEPRECATED_PREFS.length; i++)
		{
			String key = PreferenceConstants.DEPRECATED_PREFS[i];
			m_prefsMap.remove(key);
		}
	}
	
	/**
	 * Utility to parse the ePortfolio_prefs and ePortfolio_otherPrefs
	 * strings 
	 * @param prefs
	 * @return Map
	 */
	private Map parsePreferencesString(String prefs)
	{
		Hashtable prefsMap = new Hashtable();
	
		// If the user does not have a desktop settings string, then just
		// drop in an empty one.
		if (prefs == null)
		{
		  return prefsMap;
		}

		// "a=1&b=2" gives {a=1, b=2}. Pieces without exactly one name and one value are dropped,
		// such as "c", "d=1=2" and "e=", because StringTokenizer skips the empty value. A repeated
		// name keeps its last value.
		StringTokenizer st = new StringTokenizer(prefs, "&");
		while (st.hasMoreTokens())
		{
		String s2 = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(s2, "=");
			if (st2.countTokens() == 2)
			{
				String name = st2.nextToken();
				String value = st2.nextToken();
				prefsMap.put(name, value);
			}
		}
		return prefsMap;
	}
	
	/**
	 * Utility method to create a preference String from a Map where the keys
	 * represent the name of the preference and the value is the associated
	 * preference setting.
	 *
	 * @param map - Map containing the preference name and value
	 * @return - String representation of the preferences
	 */  
	private String createPreferencesString(Map map)
	{
		String prefs = "";
		if (map != null && map.size() > 0)
		{
		  // Output order follows Hashtable iteration, not insertion order. Nothing is escaped, so
		  // a name or value containing '&' or '=' does not survive parsePreferencesString.
		  StringBuffer buff = new StringBuffer();
		  Iterator iter = map.entrySet().iterator();
		  while (iter.hasNext())
		  {
		  	Map.Entry current = (Map.Entry)iter.next();
		  	if (buff.length() != 0)
				{
		  	  buff.append("&");
				}
		  	buff.append(current.getKey());
		  	buff.append("=");
		  	buff.append(current.getValue());
		  }
		  prefs = buff.toString();
	  }
		return prefs;
	}	
	
	/**
	 * Common code to write out a cookie to disk.
	 * @param response
	 * @param cookieName
	 * @param cookieValue
	 */
	private void saveCookie(HttpServletResponse response, String cookieName, String cookieValue)
	{
		if (cookieValue == null)
		{
			cookieValue = "";
		}
		
		CookieHelper.addHttpOnlyCookie(response, cookieName, cookieValue, "/", 0);	
	}

	/**
	 * Grabs the schema information
	 * @param context
	 * @param resNotFound
	 * @return  true = all is OK, false = something went wrong
	 */
	private boolean grabBaseSchemaInfo(ServletContext context, StringHolder resNotFound)
	{
		m_schemaPrefix = context.getInitParameter("schema.prefix");
		// "NONE" counts the same as an absent prefix.
		m_schemaPrefixExists = m_schemaPrefix != null && !m_schemaPrefix.equals("NONE");
		m_globalPrefix = context.getInitParameter("schema.global.prefix");
		m_globalPrefixExists = m_globalPrefix != null && !m_globalPrefix.equals("NONE");
	
		m_globalPath = context.getInitParameter("schema.global");
		if (m_globalPath == null)
		{
			resNotFound.set("schema.global");
			return false;
		}
		// A trailing '/' is added so getUrl can append the file name directly.
		m_globalPath += "/";
		// Set only on success, so a missing schema.global is looked up again on every getUrl call.
		m_gotBaseSchemaInfo = true;
		return true;
	}

	/**
	 * Grabs the path of the schema
	 * @param context
	 * @param resNotFound
	 * @return true = all is OK, false = something went wrong
	 */
	private boolean grabSchemaPath(ServletContext context, StringHolder resNotFound)
	{
		m_schemaPath = context.getInitParameter("schema.default");
		if (m_schemaPath == null)
		{
			resNotFound.set("schema.default");
			return false;
		}
		m_schemaPath += "/";
		m_gotSchemaPath = true;	
		
		return true;
	}

	/**
	 * Loads all of the preference values from the APS and writes them out to cookies.
	 * @param response 
	 * @param ident
	 * @throws SDKException if can't recover the session to the APS
	 */
	private void loadAllPreferences(HttpServletResponse response, CrystalIdentity ident) throws SDKException
	{
		// Both maps are replaced before loading, so entries from an earlier load do not survive
		// when the APS lacks them.
		m_otherPrefsMap = new Hashtable();
		m_prefsMap = new Hashtable();
		String desktopSettings;

		IUserInfo userInfo = ident.getSession().getUserInfo();
		if (userInfo == null)
		{
			throw new SDKException.InvalidObjectID(ident.getSession().getUserInfo().getUserID());
		}

		try
		{
			desktopSettings = userInfo.getProfileString("desktopsettings");
			initializePrefsMap(desktopSettings);
		}
		catch (SDKException.PropertyNotFound pnp)
		{
			// Without a desktopsettings profile string the prefs map stays empty and the cookie is
			// written empty.
			desktopSettings = "";
		}
		
		saveCookie(response, "ePortfolio_prefs", desktopSettings);

		// use the default navigation option configured for the user;
		// a value of 1 means categories, anything else means folders.
		// The user's own "defaultnav" preference overrides it.
		int viewPref = ident.getDefaultNavigationView();
		m_initialViewIsFolders = (viewPref != 1);

		String userDefaultNav = (String)m_prefsMap.get("defaultnav");
		if (null != userDefaultNav)
		{
			// "cat" selects categories; any other value, including an unknown one, selects
			// folders.
			if ("cat".equals(userDefaultNav) )
			{
				m_initialViewIsFolders =  false;	
			}
			else
			{
				m_initialViewIsFolders = true;
			}
		}

		IUser user = (IUser)ident.getUserObj();
		if (user == null)
		{
			throw new SDKException.InvalidObjectID(ident.getSession().getUserInfo().getUserID());
		}
		else
		{
			String [] prefNames = PreferenceConstants.USER_PROFILE_STRINGS;
			for (int i = 0; i < prefNames.length; i++)
			{
				try
				{
					// A profile string the user lacks is left out of the map rather than stored as
					// empty.
					String value = ((IUserBase)user).getProfileString(prefNames[i]);
					m_otherPrefsMap.put(prefNames[i], value);
				}
				catch (SDKException.PropertyNotFound pnp)
				{
					//nothing to catch, it just means the settings just didn't exist
				}
			}
						
			String otherPrefs = createPreferencesString(m_otherPrefsMap);			
			saveCookie(response, "ePortfolio_otherPrefs", otherPrefs);
		}
	}

	/**
	 * Returns the initial view ID, cached by cacheInitialView().
	 * @param ident
	 * @return String 
	 * @throws SDKException
	 */
	public String getInitialViewId(CrystalIdentity ident) throws SDKException
	{
		cacheInitialView(ident);
		return m_initialViewId;
	}

	public boolean getInitialViewIsFolders(CrystalIdentity ident) throws SDKException
	{
		cacheInitialView(ident);
		return m_initialViewIsFolders;
	}

	/**
	 * Gets the pref for the initial folder view, and attempts to correlate 
	 * whatever value is stored into a valid initial folder ID. If this fails
	 * in any way, then the initial view should be the top of the scope.
	 * 
	 */
	private void cacheInitialView(CrystalIdentity ident) throws SDKException
	{
		// Runs once per bean. After the first call m_initialViewId is never null, so later changes
		// to the "view" preference do not change the cached result.
		if (m_initialViewId != null)
		{
			return;
		}

		// The ID stays "0" (top of the scope) until a valid view is found, and every early return
		// keeps it.
		m_initialViewId = "0"; // just-in-case
		String view = getPref("view","0");

		int iView;
		try
		{
			iView = Integer.parseInt(view);
		}
		catch (NumberFormatException ex)
		{
			// A non-numeric view keeps "0" and leaves the folders flag as it was.
			return; // just-in-case
		}

		// Positive values are object IDs, accepted only for folders and categories. Zero and
		// negative values are special views.
		if (iView > 0)
		{
			try
			{
				ITraversalLogic traversal = TraversalLogic.getInstance();
				IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(),iView,"SI_ID, SI_NAME, SI_PROGID");
				if (obj.getProgID().equals("CrystalEnterprise.Folder")
					|| obj.getProgID().equals("CrystalEnterprise.FavoritesFolder"))
				{
					// Use this folder; it's a real folder
					m_initialViewId = view;
					m_initialViewIsFolders = true;
				}
				else if (obj.getProgID().equals("CrystalEnterprise.Category")
					|| obj.getProgID().equals("CrystalEnterprise.PersonalCategory"))
				{
					// Use this category; it's a real category
					m_initialViewId = view;
					m_initialViewIsFolders = false;
				}
				else
				{
					// Unknown object; use default
				}
			}
			catch (SDKException ex)
			{
				// Object not found or error obtaining it; use default
			}
		}
		else
		{
			if (view.equals("-1")
				&& ident.getRights().isFavoritesAllowed())
			{
				// Favorites folder, if the user is allowed to use it.
				// 
				// The Favorites folder ID may not exist; in this case
				// the default is kept.
				int fav = ident.getFavFolderId();
				if (fav != 0)
				{
					m_initialViewId = Integer.toString(fav);
				}
				// The flag is set even when the ID stays "0".
				m_initialViewIsFolders = true;
			}
			else if (view.equals("-3")
				&& ident.getRights().isViewInboxAllowed())
			{
				// Inbox folder, if the user is allowed to view it.
				// 
				// The Inbox folder ID may not exist; in this case
				// the default is kept.
				int inbox = ident.getInboxFolderId();
				if (inbox != 0)
				{
					m_initialViewId = Integer.toString(inbox);
				}
				m_initialViewIsFolders = true;
			}
			else if (view.equals("-2"))
			{
				// No rights check is needed for this view.
				m_initialViewId = view;
			}
			else if (view.equals("0"))
			{
				// Use default==top-of-the-scope (cached value is already correct)
			}
			else
			{
				// Unknown pref; use default
			}
		}
	}

	/**
	 * Get the SchemaBean from the current session, creating it if necessary.
	 * @param request
	 * @return SchemaBean
	 */
	public static SchemaBean getCurrent(HttpServletRequest request)
	{
		// One bean per session under "schema". A new one is filled from cookies, not from the APS.
		HttpSession session = request.getSession();
		SchemaBean schema = (SchemaBean)session.getAttribute("schema");
		if (schema == null)
		{
			schema = new SchemaBean();
			schema.setPrefsFromCookie(request);
			session.setAttribute("schema",schema);
		}
		return schema;
	}
	
	private String m_schemaPath;
	private String m_schemaPrefix;
	private boolean m_schemaPrefixExists;
	private String m_globalPath;
	private String m_globalPrefix;
	private boolean m_globalPrefixExists;
	private boolean m_gotBaseSchemaInfo;
	/**
	 * Cleared whenever preferences are loaded or committed, so the schema path is read again.
	 */
	private boolean m_gotSchemaPath;
	private Map m_prefsMap;
	private Map m_otherPrefsMap;

	private String m_styleSheetFile;
	private String m_userLocaleId;
	private TimeZone m_userTimeZone;

	/**
	 * null means cacheInitialView has not run yet.
	 */
	private String m_initialViewId = null;
	private boolean m_initialViewIsFolders = true;
}
