package com.dranetor.ePortfolio.framework.common;

import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.plugin.desktop.user.IUser;
import com.dranetor.sdk.plugin.desktop.user.IUserBase;
import com.dranetor.sdk.properties.IProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

public final class AFHelper
{
    // Basic query string
    public static final String BASIC_QUERY_STR =
        "SELECT SI_ID, SI_NAME, SI_PARENTID, SI_TYPE, SI_DASHBOARD_LEVEL FROM CI_INFOOBJECTS ";
    public static final String QUERY_STR_DATA = "SELECT SI_NAME,SI_ID,SI_DATA FROM CI_INFOOBJECTS ";
    
    // WHERE clause
    public static final String WHERE = "WHERE ";
    // SI_ID condition
    public static final String SI_ID = "SI_ID=";
    public static final String SI_NAME = "SI_NAME=";
    
    // Dashboard SI_KIND
    private static final String DASHBOARD_KIND = "SI_KIND='AFDashboardPage'";
    // Corporate Dashboards
    public static final String CORPORATE_DASHBOARD_KIND = DASHBOARD_KIND + " AND SI_TYPE='1'";
    // Personal Dashboard
    public static final String PERSONAL_DASHBOARD_KIND = DASHBOARD_KIND + " AND SI_TYPE='2'";
    
    // Parent separator in corporate dashboard preference
    public static final String CORPORATE_DASHBOARD_PREF_SEPARATOR = " / ";
    
    // Property Supervisor Name in the user info object
    public static final String PROPERTY_IPM_NAME = "SI_IPM_SUPERVISOR_NAME";
    // Property Supervisor Password in the user info object
    public static final String PROPERTY_IPM_PASSWORD = "SI_IPM_SUPERVISOR_PASSWORD";
    // IPM Logon Error
    public static final String IPM_ERROR = "AF_LoginInfoError";
    
    // Get the personal dashboards list.
    public static final IInfoObjects getPersonalDashboards(IInfoStore infostore, int favFolderId)
        throws SDKException
    {
        IInfoObjects objs =
            infostore.query(
                QUERY_STR_DATA
                    + WHERE
                    + PERSONAL_DASHBOARD_KIND
                    + " AND SI_ANCESTOR="
                    + wrapValue(favFolderId));
        // Returns null, not an empty collection, when nothing matches.
        if (objs.size() > 0)
            return objs;
        else
            return null;
    }
    
    // get the base personal page(e.g., mymenu.xml)
    public static final IInfoObject findBasePersonalDashboard(
        IInfoStore infostore,
        int favFolderId)
    {
        IInfoObjects objs;
        try
        {
            objs =
                infostore.query(
                    QUERY_STR_DATA
                        + WHERE
                        + PERSONAL_DASHBOARD_KIND
                        + " AND SI_ANCESTOR="
                        + wrapValue(favFolderId)
                        + " AND "
                        + "SI_ALIASNAME='mymenu.xml'");
            // null unless exactly one base page matches; a query failure also gives null.
            if (objs.size() == 1)
                return (IInfoObject)objs.get(0);
            else
                return null;
        }
        catch(SDKException e)
        {
            return null;
        }
    }
    
    private static String wrapValue(int number)
    {
        return wrapValue(number + "");
    }
    
    // when we add a value to a query string, add aprostrophe before and
    // after
    // so that xx becomes 'xx'
    public static String wrapValue(String str)
    {
        return new StringBuffer().append("'").append(str).append("'").toString();
    }
    
    public static final List getPersonalDashboardMenusInOrder(Locale locale,
        String baseContents)
    {
        List list = new LinkedList();
        
        String temp = baseContents;
        int menu_index = temp.indexOf("<MENU ");
        while (menu_index != -1)
        {
            // For <MENU NAME="Sales"> the 6 skips past NAME=" and endname is the closing quote,
            // giving Sales. temp is then cut after that quote so the next search starts past this
            // menu.
            int name_index = temp.indexOf("NAME=\"", menu_index + 1);
            name_index += 6;
            int endname = temp.indexOf("\"", name_index);
            
            // Add to the list
            list.add(getLocalized(temp.substring(name_index, endname), locale));
            
            temp = temp.substring(endname + 1);
            
            menu_index = temp.indexOf("<MENU ");
        }
        
        return list;
    }
    
    /**
     * Uses the same scan as getPersonalDashboardMenusInOrder but without localizing, so its count
     * equals that list's size.
     */
    public static final int getMenuCount(String baseContents)
    {
        String temp = baseContents;
        int menu_index = temp.indexOf("<MENU ");
        int menuCount = 0;
        while (menu_index != -1)
        {
            int name_index = temp.indexOf("NAME=\"", menu_index + 1);
            name_index += 6;
            int endname = temp.indexOf("\"", name_index);
            menuCount++;
            temp = temp.substring(endname + 1);
            
            menu_index = temp.indexOf("<MENU ");
        }
        return menuCount;
    }
    
    // Get the index of the specified menu name
    // assumes the menu name is unique among the others - at least should be
    public static final int indexOfMenu(
        Locale locale,
        String baseContents,
        String menuName)
    {
        List list = getPersonalDashboardMenusInOrder(locale, baseContents);
        
        // Both sides are localized, so "$key$" and its translated text compare equal. The first
        // match wins.
        menuName = getLocalized(menuName, locale);
        
        int index = 0;
        for (Iterator it = list.iterator(); it.hasNext(); index++)
        {
            String menu = (String)it.next();
            if (menu.equals(menuName))
                return index;
        }
        
        return -1;
    }
    
    // Get the data of the base dashboard page
    public static final String getContent(IInfoStore infostore, int favFolderId)
    {
        IInfoObject obj = findBasePersonalDashboard(infostore, favFolderId);
        if (obj == null)
            return null;
        else
            return (String)obj.properties().getProperty("SI_DATA").getValue();
    }
    
    // get the index of the menu specified
    public static final int indexOfMenu(
        IInfoStore infostore,
        Locale locale,
        int favFolderId,
        String menuName)
        throws SDKException
    {
        // -1 covers both a missing base page and a menu name that isn't found.
        String data = getContent(infostore, favFolderId);
        if (data == null)
            return -1;
        else
            return indexOfMenu(locale, data, menuName);
    }
    
    // get the localized value
    public static final String getLocalized(String key, Locale locale)
    {
        // key must be non-empty. "$Title$" is looked up as "Title" in resource.ConfMsg, and
        // ResourceBundle throws MissingResourceException when that bundle or key is absent.
        if ((key.charAt(0) == '$') && (key.charAt(key.length() - 1) == '$'))
        {
            ResourceBundle resourceBundle =
                ResourceBundle.getBundle("resource.ConfMsg", locale);
            return resourceBundle.getString(key.substring(1, key.length() - 1));
        }
        else
        {
            return key;
        }
    }
    
    // get the dashboard ids and titles in the proper order
    public static List getCorporateDashboardsInOrder(int objId, IInfoStore infostore)
    {
        IInfoObjects objs = null;
        try
        {
            objs =
                infostore.query(
                    BASIC_QUERY_STR
                        + WHERE
                        + SI_ID
                        + objId
                        + " AND "
                        + CORPORATE_DASHBOARD_KIND);
        }
        catch(SDKException e)
        {
            return null;
        }
        
        if (objs.size() < 1)
            return null;
        
        return getCorporateDashboardsInOrder((IInfoObject)objs.get(0));
    }
    
    // no exception is throwen, but null returned if it fails
    public static List getCorporateDashboardsInOrder(IInfoObject obj)
    {
        List list = new LinkedList();
        try
        {            
            int dashboardLevel = 0;
            IProperties properties = obj.properties();
            dashboardLevel = Integer.parseInt(
                properties.getProperty("SI_DASHBOARD_LEVEL").toString());
            list.add(obj);
            
            // A level-3 dashboard yields [grandparent, parent, obj]. Each parent is inserted at
            // the front, so the top level comes first.
            for (int i = dashboardLevel - 1; i > 0; i--)
            {
                obj = obj.getParent();
                list.add(0, obj);
            }
            
            return list;
        }
        catch(Exception e)
        {
            // A missing or non-numeric SI_DASHBOARD_LEVEL, or any other failure, gives null.
            return null;
        }
    }
    
    // check that the given user is in admin group
    public static void checkAdminUser(IInfoStore infostore, String name)
        throws Exception
    {
        // quote the name so it can't alter the query
        String quotedName = name == null ? null : LogicUtils.QuoteObjectProp(name);
        IInfoObjects objs =
            infostore.query(
                "SELECT TOP 1 * FROM CI_SYSTEMOBJECTS WHERE SI_PROGID='CrystalEnterprise.USER'"
                    + " AND SI_NAME="
                    + wrapValue(quotedName));
        // A plain Exception signals both an unknown user and a user outside the Administrators
        // group.
        if (objs.size() < 1)
            throw new Exception();
        
        int adminGroupID = getAdminGroupID(infostore);
        IUser obj = (IUser)objs.get(0);
        Set groups = ((IUserBase)obj).getGroups();
        // Group membership is held as Integer IDs, so the admin ID is boxed before the lookup.
        if (groups.contains(new Integer(adminGroupID)) == false)
            throw new Exception();
    }
    
    // Check if there is such user in CMS
    public static void checkExistAndAdminUser(
        String name,
        String password,
        String cmsName,
        String authentication)
        throws Exception
    {
        IEnterpriseSession es = null;
        try
        {
            es =
                CrystalEnterprise.getSessionMgr().logon(
                    name,
                    password,
                    cmsName,
                    authentication);
            // A null session is treated the same as a failed logon.
            if (es != null)
            {
                IInfoStore infostore =
                    (IInfoStore)es.getService("InfoStore");
                
                checkAdminUser(infostore, name);
            }
            else
            {
                // There is no such user
                throw new Exception();
            }
        }
        finally
        {
            // Logoff runs in finally so the session is released even when the admin check throws.
            if (es != null)
                es.logoff();
        }
    }
    
    private static int getAdminGroupID(IInfoStore infostore)
        throws Exception
    {
        IInfoObjects objs = null;
        try
        {
            objs =
                infostore.query(
                    "SELECT TOP 1 SI_ID FROM CI_SYSTEMOBJECTS WHERE SI_PROGID='CrystalEnterprise.UserGroup' AND SI_NAME='Administrators'");
        }
        catch(SDKException e)
        {
            throw e;
        }
        
        // There is no fallback without an Administrators group, so the check fails.
        if (objs.size() < 1)
        {
            // It looks like that something is seriously wrong with our DB!!!
            throw new Exception();
        }
        else
        {
            IInfoObject obj = (IInfoObject)objs.get(0);
            return obj.getID();
        }
    }
    
    /**
     * Gets the dashboard ID for the given " / " separated dashboard path
     */
    public static int getCorporateDashboardID(String path, IInfoStore infostore)
    {
        // "Sales / East / Q1" splits into [Sales, East, Q1]. A path without " / " gives a
        // one-element list.
        int pos = path.indexOf(CORPORATE_DASHBOARD_PREF_SEPARATOR);
        ArrayList dashboardNames = new ArrayList(3);
        String name = null;
        int separatorLength = CORPORATE_DASHBOARD_PREF_SEPARATOR.length();
        
        while (pos >= 0)
        {
            name = path.substring(0, pos);
            dashboardNames.add(name);
            
            path = path.substring(pos + separatorLength);
            pos = path.indexOf(CORPORATE_DASHBOARD_PREF_SEPARATOR);
        }
        dashboardNames.add(path);
        
        return getCorporateDashboardID(infostore, dashboardNames);
    }
    
    /**
     * Resolves the path bottom-up. The leaf name is queried first, then each level up is searched
     * only among the parents of the previous level's matches. An ID is returned only when exactly
     * one chain survives; no match or an ambiguous path gives -1.
     */
    private static int getCorporateDashboardID(
        IInfoStore infostore,
        ArrayList dashboardNames)
    {
        int current = dashboardNames.size() - 1;
        try
        {
            IInfoObjects objs =
                infostore.query(
                    BASIC_QUERY_STR
                        + WHERE
                        + SI_NAME
                        + wrapValue(LogicUtils.QuoteObjectProp(dashboardNames.get(current).toString()))
                        + " AND "
                        + CORPORATE_DASHBOARD_KIND);
            
            int size = objs.size();
            if (size <= 0)
                return -1;
            
            // A single-name path returns the first match even when several dashboards share that
            // name.
            if (current == 0)
                return ((IInfoObject)objs.get(0)).getID();
            
            // Cache the IInfoObject and the leaf IInfoObject that it's tracking
            List dashboardList = new LinkedList(); // List of DashboardObjects
            for (Iterator it = objs.iterator(); it.hasNext();)
            {
                IInfoObject obj = (IInfoObject)it.next();
                dashboardList.add(new DashboardObject(obj));
            }
            
            int parentSize = 0;
            IInfoObjects parentObjs = null;
            while (current > 0)
            {
                parentObjs =
                    infostore.query(
                        BASIC_QUERY_STR
                            + WHERE
                            + getQueryByIds(getParentIds(objs))
                            + " AND "
                            + SI_NAME
                            + wrapValue(LogicUtils.QuoteObjectProp((String)dashboardNames
                                    .get(current - 1)))
                            + " AND "
                            + CORPORATE_DASHBOARD_KIND);
                
                parentSize = parentObjs.size();
                if (parentSize <= 0)
                    return -1;
                
                // Drops every candidate chain whose topmost object has no parent among this
                // level's matches.
                dashboardList = matchup(dashboardList, parentObjs);
                objs = parentObjs;
                current--;
            }
            
            if (dashboardList.size() == 1)
            {
                return ((DashboardObject)dashboardList.get(0))
                    .getLeaf()
                    .getID();
            }
            
            return -1;
        }
        catch(SDKException e)
        {
            return -1;
        }
    }
    
    // Get the parent ID's from the info object list
    private static Set getParentIds(IInfoObjects objs)
    {
        int size = objs.size();
        // A set, so a parent shared by several matches is queried once.
        Set parentIds = new HashSet(size, 1);
        
        for (Iterator it = objs.iterator(); it.hasNext();)
        {
            IInfoObject obj = (IInfoObject)it.next();
            parentIds.add(new Integer(obj.getParentID()));
        }
        return parentIds;
    }
    
    /**
     * For ids {5, 12} this gives "SI_ID IN (5, 12)". An empty set gives "", so callers must pass
     * at least one id. Here objs is never empty because empty results return earlier.
     */
    private static String getQueryByIds(Set ids)
    {
        final String ID_QUERY = "SI_ID IN (";
        int size = ids.size();
        if (size < 1)
        {
            return "";
        }
        
        // Calculate the initial buffer size to avoid extra allocations
        // assume the average size of the number is 4 bytes
        // and assume the comma separator uses another 2(comma + space) bytes
        StringBuffer buf = new StringBuffer((size + 2) * 6);
        buf.append(ID_QUERY);
        
        for (Iterator it = ids.iterator(); it.hasNext();)
        {
            Integer id = (Integer)it.next();
            buf.append(id.intValue());
            buf.append(", ");
        }
        
        // Drops the trailing ", " left after the last id.
        return new StringBuffer().append(buf.substring(0, buf.length() - 2)).append(")").toString();
    }
    
    /**
     * Edits the given list in place and returns it. Each chain is extended by its first matching
     * parent only.
     */
    private static List matchup(List dashboardObjectList, IInfoObjects parents)
    {
        boolean removeFlag = true;
        for (Iterator listIt = dashboardObjectList.iterator(); listIt.hasNext();)
        {
            DashboardObject obj = (DashboardObject)listIt.next();
            for (Iterator parentIt = parents.iterator(); parentIt.hasNext();)
            {
                IInfoObject parent = (IInfoObject)parentIt.next();
                if (obj.isChildOf(parent))
                {
                    obj.add(parent);
                    removeFlag = false;
                    break;
                }
            }
            
            if (removeFlag)
                listIt.remove();
            // Reset for the next chain, because the flag is shared across iterations.
            removeFlag = true;
        }
        
        return dashboardObjectList;
    }
    
    /**
     * Returns string with XML escape constructs for characters &, <, ", ' and
     * \ replaced (e.g. "characters &" should translate to "characters
     * &amp;amp;")
     * 
     * @param text String to be escaped
     * @return String with escaped characters
     */
    public static String escXML(String text)
    {
        if (text == null)
            return text;
        // "&" must be escaped first; otherwise the ampersands of the entities added below would be
        // escaped again. For example, "a<b" becomes "a&lt;b".
        text = replace(text, "&", "&amp;");
        text = replace(text, "<", "&lt;");
        text = replace(text, ">", "&gt;");
        text = replace(text, "\\", "&#92;");
        text = replace(text, "\"", "&quot;");
        text = replace(text, "\n", "&#10;");
        text = replace(text, "'", "&#39;");
        text = replace(text, "\\'", "&#39;");
        text = replace(text, "\r", "&#13;");
        text = replace(text, "\t", "\\t");
        return text;
    }
    
    /**
     * Returns string with the XML escape constructs produced by escXML
     * turned back into their characters. (e.g. 'characters &amp;amp;' would be
     * unescaped to be 'characters &amp;')
     * 
     * @param text String to be unescaped
     * @return String with unescaped characters
     */
    public static String unescXML(String text)
    {
        text = replace(text, "&lt;", "<");
        text = replace(text, "&gt;", ">");
        text = replace(text, "\\t", "\t");
        text = replace(text, "\\'", "'");
        text = replace(text, "&#39;", "'");
        text = replace(text, "&quot;", "\"");
        text = replace(text, "&#92;", "\\");
        text = replace(text, "&#13;", "\r");
        text = replace(text, "&#10;", "\n");
        // "&amp;" must be restored last, so "&amp;lt;" turns into "&lt;" and not "<".
        text = replace(text, "&amp;", "&");
        return text;
    }
    
    /**
     * Return a string with all occurances of target replaced with
     * replacement inside text.
     * 
     * @param text The string to be searched
     * @param target The string to be replaced
     * @param replacement The string that replaces all occurances of
     *            target
     * @return The new string with all occurances replaced.
     */
    public static String replace(
        String text,
        String target,
        String replacement)
    {
        StringBuffer buf = null;
        int found = 0;
        int start = 0;
        
        // target must be non-empty. With "", indexOf keeps matching at start and start never
        // advances.
        for (;;)
        {
            found = text.indexOf(target, start);
            if (found < 0)
            {
                break;
            }
            
            if (buf == null)
                buf = new StringBuffer();
            
            buf.append(text.substring(start, found));
            buf.append(replacement);
            start = found + target.length();
        }
        
        // did we find any occurandes?
        if (buf == null)
        {
            // Returns the same instance when nothing matched; the buffer is allocated only on the
            // first match.
            return text;
        }
        
        // the rest of the text string
        buf.append(text.substring(start));
        
        return buf.toString();
    }
    
    /**
     * Creates string with dashboards in correct format.
     * 
     * @param dashboardList List of Corporate Dashboard entries in correct
     *            order (top, second, third)
     * @return Dashboard list String
     */
    public static String createDashboardList(
        List dashboardList,
        String separator)
    {
        // A null list gives "". The separator goes only between titles, never after the last one.
        if (dashboardList == null)
        {
            return "";
        }
        
        Iterator it = dashboardList.iterator();
        StringBuffer buf = new StringBuffer();
        while (it.hasNext())
        {
            IInfoObject obj = (IInfoObject)it.next();
            buf.append(obj.getTitle());
            if (it.hasNext())
            {
                buf.append(separator);
            }
        }
        
        return buf.toString();
    }
    
    /**
     * A data structure for creating dashboard list used for generating
     * certain IInfoStore queries.
     * <p>
     * This object contains a list of IInfoObjects, starting with the lowest
     * level IInfoObject, and keeping a pointer to its parent in each entry.
     */
    private static class DashboardObject
    {
        
        /**
         * Create a Dashboard object with initial leaf IInfoObject set.
         * 
         * @param initialObject Initial IInfoObject containing the leaf.
         */
        public DashboardObject(IInfoObject initialObject)
        {
            list.add(initialObject);
        }
        
        /**
         * Get the leaf IInfoObject
         * 
         * @return Leaf IInfoObject
         */
        public IInfoObject getLeaf()
        {
            return (IInfoObject)list.get(0);
        }
        
        /**
         * Add object to list
         */
        public void add(IInfoObject obj)
        {
            list.add(obj);
        }
        
        /**
         * Performs ID matching between the given obj and the correct IInfoObject
         * and
         * returns a boolean that indicates if the relationship is true.
         * 
         * @param obj IInfoObject used for ID matching the latest IInfoObject
         *            entry.
         * @return true if the ID's correspond, otherwise false.
         */
        public boolean isChildOf(IInfoObject obj)
        {
            // Only the latest ancestor is compared, so parents must be added one level at a time,
            // bottom-up.
            IInfoObject child = (IInfoObject)list.get(list.size() - 1);
            return (child.getParentID() == obj.getID());
        }
        
        private ArrayList list = new ArrayList(3);
    }
    
}
