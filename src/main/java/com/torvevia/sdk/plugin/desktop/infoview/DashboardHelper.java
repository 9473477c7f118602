package com.torvevia.sdk.plugin.desktop.infoview;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Used by InfoView to retrieve pages and content
 * from dashboards.
 *
 */
public class DashboardHelper {
  
  /**
   * Finds the base version of "My Dashboards"
   * @param infostore - the infostore used to query
   * @param favFolderId - the ID of the favorites folder to search under
   * @return null if not found
   */
  public static final IInfoObject findBasePersonalDashboard(IInfoStore infostore, int favFolderId) {
    try { // a dashboard page where the alias is "mymenu.xml" will exist under the favorites folder
        // The folder ID goes in as a quoted literal via wrapValue; for example, 42 becomes '42'.
        IInfoObjects objs = infostore.query(
        "SELECT SI_NAME,SI_ID,SI_DATA " +
        "FROM CI_INFOOBJECTS WHERE " +
        "SI_KIND='AFDashboardPage' AND " +
        "SI_TYPE='2' AND " +
        "SI_ANCESTOR=" + wrapValue(favFolderId) + " AND " +
        "SI_ALIASNAME='mymenu.xml'");
      // Exactly one match is required. Zero or several matches, like an SDKException, yield null.
      if(objs.size()!=1)
        return null;
      return (IInfoObject)objs.get(0);
    } catch (SDKException e) {
      return null;
    }
  }
  
  /**
   * Get a list of AF personal dashboards in the correct order.
   * @throws SDKException 
   */
  public static List getAFPersonalDashboardMenuList(IInfoStore infostore, Locale locale, int favFolderId) throws SDKException{
    
    // A missing base page gives an empty list rather than null, so callers can always iterate the
    // result.
    String data = getContent(infostore, favFolderId);

    if(data == null) {
      return new LinkedList();
    }
    List list = getPersonalDashboardMenusInOrder(locale, data);
    if(list==null){
      return new LinkedList();
    }
    return list;
  }

  /**
   * Translates a list of dashboards to a comma seperated list.
   */
  public static final String getAFPersonalDashboardList(List list) {
    Iterator it = list.iterator();
    StringBuffer buf = new StringBuffer();
    while(it.hasNext()) {
      buf.append(unescXML(it.next().toString()));
      buf.append(',');
    }
    // This drops the trailing comma: ["a","b"] builds "a,b," and returns "a,b". An empty list
    // clamps to 0 and returns "".
    int endIndex = buf.length() -1;
    if(endIndex < 0)
      endIndex = 0;
    return buf.substring(0, endIndex);
  }

  private static final String getContent(IInfoStore infostore, int favFolderId) {
    IInfoObject obj = findBasePersonalDashboard(infostore,favFolderId);
    if(obj==null)
      return null;
    return (String)obj.properties().getProperty("SI_DATA").getValue();
  }
  
  /**
   * Extracts the menu names in document order from an XML
   * string that represents the personal dashboard page, by looking
   * through the elements named "MENU", and localizes them.
   */
  private static final List getPersonalDashboardMenusInOrder(Locale locale, String baseContents) {
    List list = new LinkedList();
    String temp = baseContents;
    int menuIndex;
    // Each pass cuts temp after the closing quote of the name, so the next search starts past the
    // menu just read. For example, <MENU NAME="Sales"> adds "Sales".
    for(;(menuIndex = temp.indexOf("<MENU "))!=-1;) {
      int nameIndex = temp.indexOf("NAME=\"",menuIndex+1);
      // 6 is the length of NAME=", so nameIndex lands on the first character of the value.
      nameIndex+=6;
      int endNameIndex = temp.indexOf("\"", nameIndex);
      list.add(getLocalized(temp.substring(nameIndex,endNameIndex), locale));
      temp = temp.substring(endNameIndex+1);
    }
    return list;
  }
  
  private static String wrapValue(int number) {
    return wrapValue(number + "");
  }
  
  private static String wrapValue(String value) {
    return "'" + value + "'";
  }
  
  private static String unescXML(String s) {
    s = replace(s, "&lt;", "<");
    s = replace(s, "&gt;", ">");
    s = replace(s, "\\t", "\t");
    s = replace(s, "\\'", "'");
    s = replace(s, "&#39;", "'");
    s = replace(s, "&quot;", "\"");
    s = replace(s, "&#92;", "\\");
    s = replace(s, "&#13;", "\r");
    s = replace(s, "&#10;", "\n");
    // &amp; is decoded last, so "&amp;lt;" becomes the literal "&lt;" instead of being decoded
    // twice into "<".
    s = replace(s, "&amp;", "&");
    return s;
  }
  /**
   * Replaces every non-overlapping match left to right, for example "a&lt;b" to "a<b". If nothing
   * matches, it returns s itself without building a buffer.
   */
  private static String replace(String s, String s1, String s2) {
    StringBuffer buf = null;
    int new_i = 0;
    int i= 0;
    while(true) {
    new_i = s.indexOf(s1,i);
    if(new_i<0) {
      if(buf==null)
        return s;
      buf.append(s.substring(i));
      return buf.toString();
    }
    if(buf==null)
      buf = new StringBuffer();
    buf.append(s.substring(i,new_i));
    buf.append(s2);
    i=new_i+s1.length();
    }
  }
  private static final String getLocalized(String key, Locale locale) {
    // A name wrapped in dollar signs, such as "$Title$", is looked up as "Title" in
    // resource.ConfMsg for the locale. Any other name is returned as is.
    if (key.charAt(0) == '$' && key.charAt(key.length() - 1) == '$') {
      ResourceBundle resourceBundle = ResourceBundle.getBundle("resource.ConfMsg", locale); //$NON-NLS-1$
      return resourceBundle.getString(key.substring(1, key.length() - 1));
    } else {
      return key;

    }
  }
}
