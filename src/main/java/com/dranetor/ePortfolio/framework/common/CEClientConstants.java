package com.dranetor.ePortfolio.framework.common;

import com.dranetor.sdk.framework.IEnterpriseSession;

import javax.servlet.ServletContext;

/**
 * These are the constants used by the ePortfolio project.
 * Use these Application Scoped values instead of hard coding them.
 *
 */
public class CEClientConstants
{
    public static final String APPLICATION_NAME = "ePortfolio";
	/**
	 * Attribute keys in the servlet context. The CE_ePortfolio_ prefix keeps them apart from other
	 * application attributes.
	 */
	public static final String APP_APPLICATION  = "CE_ePortfolio_Application";
	public static final String APP_PLUGINS      = "CE_ePortfolio_Plugins";

     //Session Values
	public static final String SESSION_ENTERPRISESESSION = "CE_ENTERPRISESESSION";
    public static final String SESSION_BROWSER_LOCALE = "SESSION_BROWSERLOCALE";

    //Guest information
	public static final String GUEST_USERNAME = "guest";
    public static final String GUEST_PASSWORD = "";
    public static final String GUEST_APS      = "";

    //Request values
    public static final String REQUEST_REFERER        = "com.dranetor.ePortfolio.referer";
    /**
     * Request parameter names. Changing a value breaks every page or link that still sends the old
     * name.
     */
    public static final String REQUEST_SEARCH_TITLE   = "name";
    public static final String REQUEST_SEARCH_DESC    = "description";
    public static final String REQUEST_SEARCH_FOLDER  = "category";
    public static final String REQUEST_SEARCH_KEYWORD = "keyword";
    public static final String REQUEST_SEARCH_ALL     = "all";
    public static final String REQUEST_SEARCH_DATA    = "data";
    public static final String REQUEST_SEARCH_ADV     = "advanced";
    
    public static final String REQUEST_THUMBNAIL_FILE_ID = "filesId";

    //Session values
    public static final String SESSION_SCHEMA    = "schema";

    //Cookie Values
    public static final String COOKIE_PREFS = "ePortfolio_prefs";
    /**
     * Cookie names persist in browsers, so renaming one leaves existing cookies unread and drops
     * saved settings.
     */
    public static final String COOKIE_OTHER_PREFS = "ePortfolio_otherPrefs";
    public static final String DESKTOP_SETTINGS = "desktopsettings";
    public static final String COOKIE_SMSESSION = "SMSESSION";
    public static final String DEFAULT_STYLESHEET = "default.css";
    public static final String COOKIE_STYLESHEET = "infoview_css";
    public static final String COOKIE_USER_LOCALE = "infoview_userLocale";
    public static final String COOKIE_USER_TIME_ZONE = "infoview_userTimeZone";
    public static final String COOKIE_VINTELA_SSO = "VINTELASSO";
    /**
     * Path "/" makes a cookie visible to every path on the host.
     */
    public static final String COOKIE_DFLT_PATH = "/";

    //  The session variable names are being made static so that we only need to
    //  change the name in one place if necessary.
    public static final String SESSION_REPORT_SOURCE                 = "REPORT_SOURCE";
    /**
     * Session attribute keys must stay distinct, since two values under one key overwrite each
     * other.
     */
    public static final String SESSION_REPORT_SOURCE_ID              = "REPORT_SOURCE_ID";
    public static final String SESSION_IA_REPORT_SOURCE_ID           = "IA_VIEWER_RPTID";
    public static final String SESSION_IA_REPORT_SOURCE              = "IA_REPORT_SOURCE";
    public static final String SESSION_REPORT_PARAMETER_VALUES       = "REPORT_PARAMETER_VALUES";
    public static final String SESSION_REPORT_DB_LOGON_CREDENTIALS   = "REPORT_DB_LOGON_CREDENTIALS";

    // Parameter name for use in several JSPs
    public static final String BACKURL = "backURL" ;

    //Parameters for the Object Package
    public static final String OBJECTPACKAGE_ID = "packageId";
    public static final String OBJECTPACKAGE_COMPONENTLIST = "componentlist";

    // The following request parameters are set on the request by an
    // Action and used by their respective JSPs for displaying user messages.
    public static final String REQUEST_ERRORMSG     = "errmsg" ;
    /**
     * Request attributes set by AutoWrapExceptionAction when no input page is mapped. errtype
     * takes one of the EXCEPTION_ values below, and errnum is 0 unless a server error code exists.
     */
    public static final String REQUEST_ERRORTYPE    = "errtype" ;
    public static final String REQUEST_ERRORNUM     = "errnum" ;
    /**
     * Despite the REQUEST_ prefix, AutoWrapExceptionAction stores this key in the HTTP session
     * rather than in the request.
     */
    public static final String REQUEST_ERRORSTACK     = "errstack" ;

    // http request param names
    public static final String PARAM_MYDASHBOARD = "myDashboard";
    public static final String PARAM_EN_SESSION = "logonToken";

    // "errtype" request parameter values
    public static final String EXCEPTION_UNKNOWN = "Exception";
    /**
     * Each value equals the simple name of the exception class it labels.
     */
    public static final String EXCEPTION_SDKEXCEPTION = "SDKException";
    public static final String EXCEPTION_SDKRUNTIME = "SDKRuntimeException";
    public static final String EXCEPTION_SDKSERVER = "SDKServerException";

    // initial view flags (corporate or personal)
    public static final String AF_INITIAL_VIEW_FLAG = "af";
    public static final String AF_INITIAL_VIEW_CORPORATE = "true";
    public static final String AF_INITIAL_VIEW_PERSONAL = "false";
    /**
     * Together with AF_INITIAL_VIEW_FLAG, this forms the af=options query that AFUserInfo uses for
     * its options page link.
     */
    public static final String AF_OPTIONS = "options";
    public static final String AF_INSTALLED = "af.installed";


    // user info for AF
    public static final String AF_USER_INFO_ID = "afInfo";
    public static final String AF_DASHBOARD_PROG_ID = "CrystalEnterprise.AFDashboardPage";

    // Max length for properties
    public static final int MAX_INFOOBJECT_TITLE_LENGTH = 255;
    public static final int MAX_INFOOBJECT_DESCRIPTION_LENGTH = 1024;
    public static final int MAX_INFOOBJECT_KEYWORDS_LENGTH = 255;

    // Maximum param length displayed to users
    public static final int MAX_PARAM_DISPLAY_LENGTH = 256;

    // The constant values for the viewer window target name
    public static final String VIEW_WINDOW_NAME = "iv";

    // The constant values for the ePortfolio engines
    public static final String REPORT_ENGINE = "ReportEngines" ;

    // For adhoc reports
    public static final int ID_CORPORATE_CATEGORIES = 45;

    // for SAP
    public static final String SAP_SYS_ID = "sap_sysid";
    public static final String SAP_CLIENT_ID = "sap_client";

    public static final String SAP_LOGICALSYSTEM_LONG_SEPARATOR = "CLNT";


    public static final String SAPTICKET = "MYSAPSSO2";
    public static final String SAPTICKETCACHE = "MYSAPSSO2CACHE";
    public static final String SAPPASSWORD = "SAPPASSWORD_";

    public static final String SAP_CMS_NAME = "cmsname";
    
    
    //for Windows InfoView Mobile Plugin

    // used in the Mobile Plugin
    public static final String IV_ENTRY_STORE = "widtoken";

    // used in the Mobile Plugin for the logon token (param name)
    public static final String IVS_ENT_SESSION_VAR_PARAM = "ivsEntSessionVar";
    // used in the Mobile Plugin for the logon token (cookie name)
    public static final String IVS_ENT_SESSION_VAR_COOKIE = "ivsEntSessionVar";
    //used in the Mobile Plugin for the logon token (param name)
    public static final String IVS_LOGONTOKEN_PARAM = "ivsLogonToken";
    // used in the Mobile Plugin for the exit page (param name)
    public static final String IVS_EXITPAGE_PARAM = "ivsExitPage";
    //used in the Mobile Plugin for the exit page (cookie name)
    public static final String IVS_EXITPAGE_COOKIE = "ivsExitPage";
    //used in the Mobile Plugin for the action to perform
    public static final String IVS_ACTION = "ivsAction";

    // used in the Mobile Plugin for the error action
    public static final String IVS_ACTION_ERROR = "error";

    public static final String IVS_MSG = "ivsMsg";
    // used in the Mobile Plugin for the done action
    public static final String IVS_ACTION_DONE = "done";
    // used in the Mobile Plugin for the logon action
    public static final String IVS_ACTION_LOGON = "logon";
    public static final String IVS_REFRESH = "refresh";
    /**
     * This is a different key from SESSION_REPORT_SOURCE, and the two must not be swapped.
     */
    public static final String REPORT_SOURCE = "rptsource";

    /** Check if the Application Foundation is installed.
     * @param ctxt the servlet context
     * @param session
     * @return true if application foundation is installed otherwise false
     */
    public static boolean isAFInstalled(ServletContext ctxt, IEnterpriseSession session)
    {
        // Any value other than null, empty or the exact lowercase "false" counts as installed, so
        // "False" or "no" would pass. Because && stops at the first false, the license check runs
        // only after the parameter passes.
        final String af = ctxt.getInitParameter(CEClientConstants.AF_INSTALLED);
        return (af != null)
                && !af.equals("")
                && !af.equals("false")
                && License.getInstance().hasLicense(session, "AF");
    }

}
