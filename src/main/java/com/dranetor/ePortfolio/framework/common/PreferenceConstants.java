package com.dranetor.ePortfolio.framework.common;

/**
 * Key names and value strings for user preferences. Every value is a String, so compare with
 * equals(). Each key is usually followed by its allowed values and a _DEFAULT that repeats one of
 * them.
 */
public class PreferenceConstants
{
   // Initial View
   public static final String INITIAL_VIEW = "view";
   /**
    * Negative codes stand for special views and "0" is the home view. INITIAL_VIEW_DEFAULT below
    * is also "0", so by default the user lands on home.
    */
   public static final String INITIAL_VIEW_HOME = "0";
   public static final String INITIAL_VIEW_FAVORITES = "-1";
   public static final String INITIAL_VIEW_MYINFOVIEW = "-2";
   public static final String INITIAL_VIEW_INBOX = "-3";
   public static final String INITIAL_VIEW_FOLDER = "-4"; //last visted folder
   public static final String INITIAL_VIEW_CATEGORY = "-5"; //last visted category
   public static final String INITIAL_VIEW_DEFAULT = "0";

   // default folder
   public static final String DEFAULT_NAV = "defaultnav";
   public static final String DEFAULT_NAV_FOLDER = "folder";
   public static final String DEFAULT_NAV_CATEGORY = "cat";
   /**
    * Same string as DEFAULT_NAV_FOLDER, so folder navigation is the default.
    */
   public static final String DEFAULT_NAV_DEFAULT = "folder";
   
    // last browse mode: category or folder
   public static final String TOP_LEVEL_FOLDERS = "cbr"; //Category Browse 0=folder, 1=category

   // folder mode: list or thumbnail
   public static final String LIST_VIEW = "list"; //0=thumb, 1=list
   
   
   // ********** Constants for My Dashboard *************//
   // controls wether use portal lib
   public static final String MY_DASHBOARD = "mdb";
   
   // 0=infoview viewer, 1=af corp viewer, 2=af personal viewer
   public static final String MY_DASHBOARD_NORMAL_PLACE = "0";
   /**
    * Equals MY_DASHBOARD_NORMAL_PLACE, so the default is the first option, "0".
    */
   public static final String MY_DASHBOARD_DEFAULT = "0";
   public static final String MY_DASHBOARD_DEFAULT_ID = "dmdbid";
   
   // 0=infoview viewer, 1=af corp portal, 2=af personal portal
   public static final String MY_DASHBOARD_NEW = "ndb";
   public static final String MY_DASHBOARD_NEW_AF = "af";
   public static final String MY_DASHBOARD_NEW_INFOVIEW = "infoview";
   /**
    * Equals MY_DASHBOARD_NEW_INFOVIEW, not the AF value.
    */
   public static final String MY_DASHBOARD_NEW_DEFAULT = "infoview";

   // Number of Items per page
   public static final String REPORTS_PER_PAGE = "rpp";
   /**
    * Stored as text. Callers parse it to get a count of 10.
    */
   public static final String REPORTS_PER_PAGE_DEFAULT = "10";
   
   // Description
   public static final String DESCRIPTION = "dv0";
   /**
    * The dv0 to dv5 flags use "1" for on. Description, owner, date, instances and action pane all
    * default to on.
    */
   public static final String DESCRIPTION_DEFAULT = "1";
   
   // Owner's name
   public static final String OWNER = "dv1";
   public static final String OWNER_DEFAULT = "1";
   
   // Last Modification Date
   public static final String DATE = "dv2";
   public static final String DATE_DEFAULT = "1";

   // Thumbnail View
   public static final String THUMBNAIL = "dv3";
   
   // Instances
   public static final String INSTANCES = "dv4";
   public static final String INSTANCES_DEFAULT = "1";

   // Action Pane
   public static final String ACTION_PANE_OPEN = "dv5";
   public static final String ACTION_PANE_OPEN_DEFAULT = "1";
   public static final String ACTION_PANE_OPEN_TRUE = "1";   
   public static final String ACTION_PANE_OPEN_FALSE = "0";
   
   // Define the View Mode Type
   public static final String VIEW_MODE = "vwm";
   public static final String VIEW_MODE_SINGLE = "0";
   public static final String VIEW_MODE_MULTIPLE = "1";
   public static final String VIEW_MODE_PORTAL = "2";
   /**
    * Equals VIEW_MODE_PORTAL ("2"), not single or multiple.
    */
   public static final String VIEW_MODE_DEFAULT = "2";
   
   // Define the Session Management
   public static final String CLIENT_SESSION_END_MODE = "clientsessionendmode";
   public static final String CLIENT_SESSION_END_MODE_NEVER = "Never";
   public static final String CLIENT_SESSION_END_MODE_ALWAYS_TRY = "AlwaysTry";
   public static final String CLIENT_SESSION_END_MODE_ASK_USER = "AskUser";

   // Crystal Reports Viewer Preferences
   public static final String REPORT_VIEWER = "vwr";
   // measure tools (measuring units)
   public static final String REPORT_MEASURING_UNITS = "unit";
   public static final String REPORT_MEASURING_UNITS_INCH = "inch";
   public static final String REPORT_MEASURING_UNITS_MM = "mm";
   public static final String REPORT_MEASURING_UNITS_DEFAULT = "inch";
   // dots per inch (mouse selection size)
   public static final String REPORT_DPI = "dpi";
   public static final String REPORT_DPI_96 = "96";
   public static final String REPORT_DPI_120 = "120";
   public static final String REPORT_DPI_DEFAULT = "96";

   // DHTML viewer preference for printing methods
   public static final String DHTML_VIEWER_PRINTING = "dvprint";
   public static final String DHTML_VIEWER_PRINTING_ACROBAT = "acro";
   public static final String DHTML_VIEWER_PRINTING_ACTX = "actx";
   public static final String DHTML_VIEWER_PRINTING_DEFAULT = "actx";

   // WebI constants for user preferences
   public static final String WEBI_VIEWMODE = "DOCUMENT_WIViewTechno";
   /**
    * The letters only mean something with their own key. "I" is the interactive view mode here,
    * but "I" is the query HTML panel under WEBI_REPORTPANEL.
    */
   public static final String WEBI_VIEWMODE_HTML = "H";
   public static final String WEBI_VIEWMODE_INTERACTIVE = "I";
   public static final String WEBI_VIEWMODE_PDF = "P";
   public static final String WEBI_VIEWMODE_DEFAULT = "H";
   
   public static final String WEBI_REPORTPANEL = "DOCUMENT_WICreateTechno";
   public static final String WEBI_REPORTPANEL_QUERYHTML = "I";
   public static final String WEBI_REPORTPANEL_JAVA = "J";
   public static final String WEBI_REPORTPANEL_HTML = "H";
   public static final String WEBI_REPORTPANEL_DEFAULT = "J";

   public static final String WEBI_STARTNEWDRILL = "DOCUMENT_WIStartNewDrill";
   public static final String WEBI_STARTNEWDRILL_EXISTING = "existing";
   public static final String WEBI_STARTNEWDRILL_DUPLICATE = "duplicate";
   public static final String WEBI_STARTNEWDRILL_DEFAULT = "existing";

   /**
    * There are two boolean spellings. Most WebI flags use Y/N, but WEBI_USE_UCL uses true/false.
    * Match the pair a key already uses.
    */
   public static final String WEBI_YES = "Y";
   public static final String WEBI_NO = "N";
   public static final String WEBI_TRUE = "true";
   public static final String WEBI_FALSE = "false";

   public static final String WEBI_PROMPTDRILL = "DOCUMENT_WIPromptDrillOutScope";
   public static final String WEBI_PROMPTDRILL_DEFAULT = WEBI_NO;

   public static final String WEBI_DRILLSYNC = "DOCUMENT_WISyncDrillBlocks";
   public static final String WEBI_DRILLSYNC_DEFAULT = WEBI_NO;

   public static final String WEBI_DRILLBAR = "DOCUMENT_WIDrillBar";
   public static final String WEBI_DRILLBAR_DEFAULT = WEBI_YES;
   
   public static final String WEBI_USER_CONTENT_LOCALE= "DOCUMENT_WIUserContentLocale";

   public static final String WEBI_USE_UCL = "DOCUMENT_WIUCLUsage";
   
   public static final String WEBI_USE_UCL_DEFAULT = WEBI_TRUE;
  

   public static final String WEBI_SAVE_AS_XLS_OPTIMIZED = "DOCUMENT_WISaveAsXLSOptimized";
   public static final String WEBI_SAVE_AS_XLS_OPTIMIZED_DEFAULT = WEBI_YES;

   // if no default set, this key is set to string "none"
   public static final String WEBI_DEFAULT_UNIVERSE = "defaultuniv";
   /**
    * "none" means no default universe is set. AF_GRID_SIZE_DEFAULT uses the same placeholder.
    */
   public static final String WEBI_DEFAULT_UNIVERSE_DEFAULT = "none";

   // Deski constants for user preferences
   public static final String DI_VIEWMODE = "DOCUMENT_DIViewTechno";
   public static final String DI_VIEWMODE_HTML = "H";
   public static final String DI_VIEWMODE_PDF = "P";
   public static final String DI_VIEWMODE_BUSOBJ = "B";
   public static final String DI_VIEWMODE_DEFAULT = "H";

   // Time Zone...
   public static final String LEGACY_TIMEZONE = "zone";

   /** initial view in AF MyDashboard */
   public final static String AF_INITIAL_VIEW = "AF_INITIAL_VIEW";
   /**
    * These AF codes, and AF_FOLDERID_SELECTION below, do not overlap INITIAL_VIEW's codes 0 to -5.
    */
   public final static String INITIAL_VIEW_AF_CORP_DASHBOARD = "-11";
   public final static String INITIAL_VIEW_AF_PERSONAL_DASHBOARD = "-12";
   public final static String AF_FOLDERID_SELECTION = "-10";
   
   
   
   /** default style of the AF MyDashboard */
   public final static String AF_DEFAULT_STYLE = "AF_DefaultStyle";
   
   /** wether or not snap to grid for My Dashboard */
   public final static String AF_SNAP_TO_GRID = "AF_SnapToGrid";
   
   /** size of the gride for live visualization */
   public final static String AF_GRID_SIZE = "AF_GridSize";      
   public final static String AF_GRID_SIZE_DEFAULT = "none";   
   
   /** default browsing hierarchy of the MyInfoView */
   public final static String AF_DEFAULT_BROWSING = "AF_DefaultBrowsing";      
   public final static String AF_DEFAULT_BROWSING_FOLDER = "folder";
   public final static String AF_DEFAULT_BROWSING_CATEG = "categ";
   
   /** wether or not users use 508 for My Dashboard */
   public final static String AF_ENABLE_508 = "AF_Enable508";
   
   public final static String AF_ENABLE_FLASH = "AF_EnableFlash";
   
   public final static String AF_INITVIEW_MODE = "AF_InitViewMode";      
   public final static String AF_INITVIEW_MODE_FULL = "full";
   public final static String AF_INITVIEW_MODE_NORMAL = "normal";
   
   /** name and password for the InfoView login */
   public final static String AF_LOGIN_NAME = "AF_LoginName";
   public final static String AF_LOGIN_PASSWORD = "AF_LoginPassword";

   public static final String AF_DASHBOARD_SCROLL_BAR = "AF_DashboardScrollBar";
   /**
    * These two flags store the words "true" and "false", not "1"/"0" or Y/N.
    */
   public static final String AF_DASHBOARD_SCROLL_BAR_TRUE = "true";
   public static final String AF_DASHBOARD_SCROLL_BAR_FALSE = "false";
   
   public static final String AF_LOGIN_INFO_CHANGE = "AF_LoginInfoChange";
   public static final String AF_LOGIN_INFO_CHANGE_TRUE = "true";
   public static final String AF_LOGIN_INFO_CHANGE_FALSE = "false";
   
   /** preference keys stored in the user profile */
   public static final String[] USER_PROFILE_STRINGS =
   {
         WEBI_VIEWMODE,
         WEBI_REPORTPANEL,
         WEBI_STARTNEWDRILL,
         WEBI_PROMPTDRILL,
         WEBI_DRILLSYNC,
         WEBI_DRILLBAR,
         WEBI_USER_CONTENT_LOCALE,
         WEBI_USE_UCL,
         WEBI_SAVE_AS_XLS_OPTIMIZED,
         DI_VIEWMODE
   };

   /**
    * Keys the code treats as deprecated. The first two are literals with no constant in this
    * class.
    */
   public static final String[] DEPRECATED_PREFS =
   {
         "ePortfolio_expo",
         "ePortfolio_csn",
         TOP_LEVEL_FOLDERS,
         LIST_VIEW,
         THUMBNAIL
   };

}
