package com.torvevia.sdk.plugin.desktop.infoview;

/**
 * public class that holds enum for the rights based on infoview
 */

public class CeInfoViewRightID
{

  /**
   * Preferences
   */
  final static public int PREFERENCES = 1;
  /**
   * Organize
   */
  final static public int ORGANIZE = 2;
  /**
   * Simple Search
   */
  final static public int SIMPLESEARCH = 3;
  /**
   * Advanced Search
   */
  final static public int ADVANCEDSEARCH = 4;
  /**
   * Filter
   */
  final static public int FILTER = 5;
  /**
   * Favorites
   */
  final static public int FAVORITES = 6;
  /**
   * View Inbox
   */
  final static public int VIEWINBOX = 9;
  /**
   * Create Categories
   */
  final static public int CREATECATEGORIES = 10;
  /**
   * Assign Categories
   */
  final static public int ASSIGNCATEGORIES = 11;
  /**
   * Send Documents
   */
  final static public int SENDDOCUMENTS = 17;
  /**
   * Create Dashboards
   */
  final static public int CREATEDASHBOARDS = 19;
  /**
   * Create Folders in Personal View
   */
  final static public int CREATEFOLDERS = 20;
  
  /**
   * Create Categories in Personal View
   */
  final static public int CREATEPERSONALCATEGORIES = 21;
  
  /**
   * Search by content
   */
  final static public int CONTENTSEARCH = 22;
}
