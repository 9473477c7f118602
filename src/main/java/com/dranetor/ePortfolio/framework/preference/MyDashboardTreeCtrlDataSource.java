package com.dranetor.ePortfolio.framework.preference;

import com.torvevia.tagcontrols.appbindings.FolderTreeCtrlDataSource;

import java.util.HashSet;
import java.util.Set;

/**
 * Extends <tt>FolderTreeCtrlDataSource</tt> . The data source that provides
 * the data for the tree control in the <Change MyDashboard> folder browser of
 * the preference.
 */
public class MyDashboardTreeCtrlDataSource extends FolderTreeCtrlDataSource {
  /**
   * One shared set for all instances, returned directly by getSelectableSet, so callers must not
   * modify it.
   */
  private static Set s_selectableSet = null;
  static {
    s_selectableSet = new HashSet( 1 );
    s_selectableSet.add( "CrystalEnterprise.MyInfoView" );
  }

  /**
   * Gets the collection of infostore object subtypes that can be selected. In
   * our case only dashboards (MyInfoView objects) can be selected.
   * 
   * 
   * @return Set The set of selectable prog ids.
   */
  protected Set getSelectableSet() {
    // Only dashboards can be selected. Folders and inboxes still appear in the tree so the user
    // can browse down to them.
    return s_selectableSet;
  }

  /**
   * Creates the data source with leaf nodes shown.
   */
  public MyDashboardTreeCtrlDataSource() {
    setShowLeafNodes( true );
  }

  /**
   * Calls <tt>super.getQueryWhere(aWorkFolderSearchScope, aParentId, showLeafNodes)</tt>,
   * but modifies it before returning the value.
   * 
   * Adds the following restriction to the standard where clause:
   * <ul>
   * <li>only shows folders, favorite folders, inbox objects and dashboards:
   * <tt>and SI_PROGID IN ('CrystalEnterprise.Folder','CrystalEnterprise.FavoritesFolder','CrystalEnterprise.Inbox','CrystalEnterprise.MyInfoView')</tt>.
   * </ul>
   * 
   * 
   * @param aWorkFolderSearchScope
   * @param aParentId
   * @param showLeafNodes
   * @return String A modified where clause restricted to the object types above.
   */
  protected String getQueryWhere( final String aWorkFolderSearchScope, final int aParentId,
      final boolean showLeafNodes ) {
    String result = super.getQueryWhere( aWorkFolderSearchScope, aParentId, showLeafNodes );

    //
    // only show folders of type ...
    //
    StringBuffer sb = new StringBuffer();
    // The base clause is wrapped in parentheses so that any OR terms in it bind before the
    // appended AND restriction.
    sb.append( '(' ).append( result ).append( ')' );

    // Limits the tree to folder-like containers plus dashboards. For example, (base) and SI_PROGID
    // IN ('CrystalEnterprise.Folder', ... ,'CrystalEnterprise.MyInfoView').
    sb.append( " and SI_PROGID IN ('" ).append( "CrystalEnterprise.Folder" ).append( "','" ).append(
        "CrystalEnterprise.FavoritesFolder" ).append( "','" ).append( "CrystalEnterprise.Inbox" ).append(
        "','" ).append( "CrystalEnterprise.MyInfoView" ).append( "')" );

    result = sb.toString();

    return result;
  }
}
