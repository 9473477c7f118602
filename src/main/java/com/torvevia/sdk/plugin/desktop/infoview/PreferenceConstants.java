package com.torvevia.sdk.plugin.desktop.infoview;

/**
 * Defines constants used by the InfoView application when accessing application preferences.
 */
public class PreferenceConstants
{
  /**
   * Constants used by the initial view related preferences.
   */
  public static final String INITIAL_VIEW = "view";
  /**
   * Initial view values are numeric strings. Home is "0" and each named view has its own negative
   * value, so every value must stay distinct.
   */
  public static final String INITIAL_VIEW_HOME = "0";
  public static final String INITIAL_VIEW_FAVORITES = "-1";
  public static final String INITIAL_VIEW_MYINFOVIEW = "-2";
  public static final String INITIAL_VIEW_INBOX = "-3";
  public static final String INITIAL_VIEW_FOLDER = "-4";
  public static final String INITIAL_VIEW_CATEGORY = "-5";
  /**
   * This aliases INITIAL_VIEW_HOME, so changing home also changes the default.
   */
  public static final String INITIAL_VIEW_DEFAULT = INITIAL_VIEW_HOME;

  /**
   *  Constants used by the default navigation related preferences.
   */
  public static final String DEFAULT_NAV = "defaultnav";
  public static final String DEFAULT_NAV_FOLDER = "folder";
  public static final String DEFAULT_NAV_CATEGORY = "cat";
  /**
   * This aliases DEFAULT_NAV_FOLDER, so the default follows that value.
   */
  public static final String DEFAULT_NAV_DEFAULT = DEFAULT_NAV_FOLDER;

  /**
   * Constants used by the top level folder related preferences.
   */
  public static final String TOP_LEVEL_FOLDERS = "cbr";

  /**
   * Constants used by the list view related preferences.
   */
  public static final String LIST_VIEW   = "list";

  /**
   * Constants used by the Reports per Page related preferences.
   */
  public static final String REPORTS_PER_PAGE = "rpp";
  /**
   * Stored as a string like every preference value, so readers must parse it to get a count.
   */
  public static final String REPORTS_PER_PAGE_DEFAULT = "10";

  /**
   * Constants used by the view details related (Description, Owner, Date, etc.) preferences.
   */
  public static final String DESCRIPTION = "dv0";
  /**
   * Detail defaults use "1", the same value as ACTION_PANE_OPEN_TRUE.
   */
  public static final String DESCRIPTION_DEFAULT = "1";
  public static final String OWNER = "dv1";
  public static final String OWNER_DEFAULT = "1";
  public static final String DATE = "dv2";
  public static final String DATE_DEFAULT = "1";
  /**
   * THUMBNAIL has no default and is listed in DEPRECATED_PREFS.
   */
  public static final String THUMBNAIL = "dv3";
  public static final String INSTANCES = "dv4";
  public static final String INSTANCES_DEFAULT = "1";
  public static final String ACTION_PANE_OPEN = "dv5";
  public static final String ACTION_PANE_OPEN_DEFAULT = "1";
  public static final String ACTION_PANE_OPEN_TRUE = "1";
  public static final String ACTION_PANE_OPEN_FALSE = "0";
  
  public static final String AF_INITIAL_VIEW = "AF_INITIAL_VIEW";
  /**
   * These values continue the negative series at -11 to -13, clear of the INITIAL_VIEW_* values
   * above.
   */
  public static final String INITIAL_VIEW_AF_CORP_DASHBOARD = "-11";
  public static final String INITIAL_VIEW_AF_PERSONAL_DASHBOARD = "-12";
  public static final String INITIAL_VIEW_CUSTOM_MYINFOVIEW = "-13";

  /**
   * Constants used by the view mode related preferences.
   */
  public static final String VIEW_MODE = "vwm"; // multiple, single, or portal
  public static final String VIEW_MODE_SINGLE = "0"; 
  public static final String VIEW_MODE_MULTIPLE = "1"; 
  public static final String VIEW_MODE_PORTAL = "2"; 
  /**
   * This aliases VIEW_MODE_PORTAL.
   */
  public static final String VIEW_MODE_DEFAULT = VIEW_MODE_PORTAL;

  /**
   * Constants used by the client session end mode preference.
   */
  public static final String CLIENT_SESSION_END_MODE = "clientsessionendmode";
  public static final String CLIENT_SESSION_END_MODE_NEVER = "Never";
  public static final String CLIENT_SESSION_END_MODE_ALWAYS_TRY = "AlwaysTry";
  public static final String CLIENT_SESSION_END_MODE_ASK_USER = "AskUser";
  
  /**
   * InfoView message and refresh keys
   */
  public static final String INFOVIEW_ERROR_MESSAGE = "infoViewErrorMessage";
  public static final String INFOVIEW_REMOVE_DASHBOARDS = "infoViewRemoveDashboards";
  public static final String INFOVIEW_REFRESH_DISCUSSIONS = "infoViewRefreshDiscussions";

  /**
   * Preferences that are no longer used.
   */
  public static final String[] DEPRECATED_PREFS = { "ePortfolio_expo", "ePortfolio_csn", PreferenceConstants.TOP_LEVEL_FOLDERS , LIST_VIEW , THUMBNAIL };
  
  public static final String LEGACY_TIMEZONE = "zone";
  
  
}
