// Stand-in (stubs/) for the enterprise server: one in-JVM store of objects (each a property bag),
// its users, passwords, rights and logon tokens. The start state comes from seed.xml beside this
// class. The server holds no licence: its system info reports every licence flag as false.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKServerException;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Server {

    public static final String INFOOBJECTS = "CI_INFOOBJECTS";
    public static final String SYSTEMOBJECTS = "CI_SYSTEMOBJECTS";
    public static final String APPOBJECTS = "CI_APPOBJECTS";

    /** Kinds kept in CI_SYSTEMOBJECTS and CI_APPOBJECTS; every other kind is in CI_INFOOBJECTS. */
    private static final Set SYSTEM_KINDS = set("User", "UserGroup", "Server", "ServerGroup", "Event", "Calendar",
            "CommonConnection", "Profile", "DiskUnmanaged", "Smtp", "Ftp", "Managed");
    private static final Set APP_KINDS = set("InfoView", "WebIntelligence", "busobjReporter", "SearchApp",
            "AppFoundation", "Universe");

    /** A document's category id lists, filled from the categories' SI_DOCUMENTS. */
    static final String CORPORATE_CATEGORIES = "SI_CORPORATE_CATEGORIES";
    static final String PERSONAL_CATEGORIES = "SI_PERSONAL_CATEGORIES";

    /** Relation name -> the parent's property that lists its members' ids. */
    private static final Map RELATIONS = new HashMap();
    static {
        RELATIONS.put("CATEGORY-DOCUMENT", "SI_DOCUMENTS");
        RELATIONS.put("MULTILINGUAL-RELATION", "SI_TRANSLATIONS");
    }

    static final class Record {
        final String table;
        final PropertyBag bag;

        Record(String table, PropertyBag bag) {
            this.table = table;
            this.bag = bag;
        }
    }

    private static final class Token {
        final int userID;
        final long expires;
        int logonsLeft;

        Token(int userID, long expires, int logonsLeft) {
            this.userID = userID;
            this.expires = expires;
            this.logonsLeft = logonsLeft;
        }
    }

    private static Server s_instance;

    private final Map m_records = new LinkedHashMap();
    private final Map m_passwords = new HashMap();
    private final Map m_rights = new HashMap();
    private final Map m_tokens = new HashMap();
    private final PropertyBag m_systemInfo = new PropertyBag();
    private final SecureRandom m_random = new SecureRandom();
    private String m_name = "localhost";
    private int m_nextID = 1;
    private boolean m_seeding = false;

    /** The one server of this JVM, seeded on first use. */
    public static synchronized Server get() {
        if (s_instance == null) {
            s_instance = new Server();
            s_instance.load(Server.class.getResourceAsStream("seed.xml"));
        }
        return s_instance;
    }

    public String getName() {
        return m_name;
    }

    public PropertyBag getSystemInfo() {
        return m_systemInfo;
    }

    // ---- kinds

    public static String progID(String kind) {
        return "CrystalEnterprise." + ("CrystalReport".equals(kind) ? "Report" : kind);
    }

    public static String kind(String progID) {
        String kind = progID.startsWith("CrystalEnterprise.") ? progID.substring("CrystalEnterprise.".length()) : progID;
        return "Report".equals(kind) ? "CrystalReport" : kind;
    }

    static String table(String kind) {
        return SYSTEM_KINDS.contains(kind) ? SYSTEMOBJECTS : APP_KINDS.contains(kind) ? APPOBJECTS : INFOOBJECTS;
    }

    // ---- objects

    /** Copies of the stored objects that match the query. */
    public synchronized List query(String text) throws SDKException {
        List found = new InfoQuery(text).run(this, m_records.values().iterator());
        List result = new ArrayList();
        for (Iterator it = found.iterator(); it.hasNext();) {
            PropertyBag bag = ((PropertyBag) it.next()).copy();
            bag.setProperty("SI_CHILDREN", children(bag.getInt("SI_ID")).size());
            bag.setProperty("SI_PARENT_FOLDER", parentFolder(bag));
            if (INFOOBJECTS.equals(table(bag.getString("SI_KIND")))) {
                bag.setProperty(CORPORATE_CATEGORIES, idList(categories(bag.getInt("SI_ID"), "Category", null)));
                bag.setProperty(PERSONAL_CATEGORIES, idList(categories(bag.getInt("SI_ID"), "PersonalCategory", null)));
            }
            result.add(bag);
        }
        return result;
    }

    public synchronized PropertyBag find(int id) {
        Record rec = (Record) m_records.get(Integer.valueOf(id));
        return rec == null ? null : rec.bag;
    }

    public synchronized int newID() {
        return m_nextID++;
    }

    /** Stores a new object or replaces a stored one by a copy of the bag. */
    public synchronized void store(PropertyBag bag) {
        Integer id = Integer.valueOf(bag.getInt("SI_ID"));
        Record old = (Record) m_records.get(id);
        PropertyBag copy = bag.copy();
        copy.remove("SI_CHILDREN");
        copy.remove("SI_PARENT_FOLDER");
        categories(copy, CORPORATE_CATEGORIES, "Category");
        categories(copy, PERSONAL_CATEGORIES, "PersonalCategory");
        if (copy.getValue("SI_NEW_PASSWORD") != null)
            m_passwords.put(id, copy.getString("SI_NEW_PASSWORD"));
        copy.remove("SI_NEW_PASSWORD");
        Date now = new Date();
        if (old == null) {
            defaults(copy, now);
            m_nextID = Math.max(m_nextID, id.intValue() + 1);
        }
        if (!m_seeding || copy.getValue("SI_UPDATE_TS") == null) // a seeded object keeps the seed's time
            copy.setProperty("SI_UPDATE_TS", now);
        PropertyBag owner = find(copy.getInt("SI_OWNERID"));
        if (owner != null)
            copy.setProperty("SI_OWNER", owner.getString("SI_NAME"));
        m_records.put(id, new Record(old != null ? old.table : table(copy.getString("SI_KIND")), copy));
        if (old == null && !m_seeding && "User".equals(copy.getString("SI_KIND")))
            personalObjects(copy);
    }

    /**
     * A new user joins the group Everyone and gets its favorites folder, inbox and personal
     * categories, below their roots 18, 48 and 47.
     */
    private void personalObjects(PropertyBag user) {
        for (Iterator it = m_records.values().iterator(); it.hasNext();) {
            PropertyBag group = ((Record) it.next()).bag;
            if ("UserGroup".equals(group.getString("SI_KIND")) && "Everyone".equals(group.getString("SI_NAME"))) {
                List members = ids(group.getPropertyBag("SI_GROUP_MEMBERS"));
                members.add(Integer.valueOf(user.getInt("SI_ID")));
                group.setProperty("SI_GROUP_MEMBERS", idList(members));
            }
        }
        String[] kinds = {"FavoritesFolder", "Inbox", "PersonalCategory"};
        int[] roots = {18, 48, 47};
        for (int i = 0; i < kinds.length; i++) {
            PropertyBag bag = new PropertyBag();
            bag.setProperty("SI_ID", newID());
            bag.setProperty("SI_KIND", kinds[i]);
            bag.setProperty("SI_NAME", user.getString("SI_NAME"));
            bag.setProperty("SI_PARENTID", roots[i]);
            bag.setProperty("SI_OWNERID", user.getInt("SI_ID"));
            store(bag);
        }
    }

    private void defaults(PropertyBag bag, Date now) {
        String kind = bag.getString("SI_KIND");
        if (kind == null && bag.getString("SI_PROGID") != null)
            bag.setProperty("SI_KIND", kind = kind(bag.getString("SI_PROGID")));
        if (bag.getValue("SI_PROGID") == null)
            bag.setProperty("SI_PROGID", progID(kind));
        if (bag.getValue("SI_CUID") == null)
            bag.setProperty("SI_CUID", "AS" + Integer.toString(bag.getInt("SI_ID"), 36).toUpperCase() + "0000000000000000000");
        if (bag.getValue("SI_COMPONENT") == null)
            bag.setProperty("SI_COMPONENT", false);
        if (bag.getValue("SI_INSTANCE") == null)
            bag.setProperty("SI_INSTANCE", false);
        if (bag.getValue("SI_PARENTID") == null)
            bag.setProperty("SI_PARENTID", 0);
        if (bag.getValue("SI_CREATION_TIME") == null)
            bag.setProperty("SI_CREATION_TIME", now);
    }

    /** Deletes an object with everything below it. */
    public synchronized void delete(int id) {
        for (Iterator it = children(id).iterator(); it.hasNext();)
            delete(((PropertyBag) it.next()).getInt("SI_ID"));
        m_records.remove(Integer.valueOf(id));
    }

    private List children(int id) {
        List children = new ArrayList();
        for (Iterator it = m_records.values().iterator(); it.hasNext();) {
            PropertyBag bag = ((Record) it.next()).bag;
            if (bag.getInt("SI_PARENTID") == id && bag.getInt("SI_ID") != id)
                children.add(bag);
        }
        return children;
    }

    /** The id of the nearest folder above the object (an instance's is its document's), 0 when none is. */
    private int parentFolder(PropertyBag bag) {
        Set seen = new HashSet();
        for (int parent = bag.getInt("SI_PARENTID"); parent != 0 && seen.add(Integer.valueOf(parent));) {
            PropertyBag p = find(parent);
            if (p == null || set("Folder", "FavoritesFolder").contains(p.getString("SI_KIND")))
                return p == null ? 0 : parent;
            parent = p.getInt("SI_PARENTID");
        }
        return 0;
    }

    boolean hasAncestor(PropertyBag bag, int ancestor) {
        Set seen = new HashSet();
        int parent = bag.getInt("SI_PARENTID");
        while (parent != 0 && seen.add(Integer.valueOf(parent))) {
            if (parent == ancestor)
                return true;
            PropertyBag p = find(parent);
            if (p == null)
                return false;
            parent = p.getInt("SI_PARENTID");
        }
        return false;
    }

    /** Whether the object is listed by a parent, of this relation, that meets the parent condition. */
    boolean isRelationMember(String relation, PropertyBag bag, InfoQuery.Cond parent) {
        String listProperty = (String) RELATIONS.get(relation.toUpperCase());
        if (listProperty == null)
            return false;
        Integer id = Integer.valueOf(bag.getInt("SI_ID"));
        for (Iterator it = m_records.values().iterator(); it.hasNext();) {
            PropertyBag p = ((Record) it.next()).bag;
            if (ids(p.getPropertyBag(listProperty)).contains(id) && (parent == null || parent.test(this, p)))
                return true;
        }
        return false;
    }

    /**
     * The ids of the categories of a kind whose SI_DOCUMENTS list the document. With a set of ids,
     * first makes exactly the categories of that set list it.
     */
    private List categories(int document, String kind, List set) {
        List ids = new ArrayList();
        Integer id = Integer.valueOf(document);
        for (Iterator it = m_records.values().iterator(); it.hasNext();) {
            PropertyBag category = ((Record) it.next()).bag;
            if (!kind.equals(category.getString("SI_KIND")))
                continue;
            List documents = ids(category.getPropertyBag("SI_DOCUMENTS"));
            Integer categoryID = Integer.valueOf(category.getInt("SI_ID"));
            if (set != null && set.contains(categoryID) != documents.contains(id)) {
                if (!documents.remove(id))
                    documents.add(id);
                category.setProperty("SI_DOCUMENTS", idList(documents));
            }
            if (documents.contains(id))
                ids.add(categoryID);
        }
        return ids;
    }

    /** Stores the category id list a document's bag carries in the categories, not in the document. */
    private void categories(PropertyBag document, String property, String kind) {
        PropertyBag list = document.getPropertyBag(property);
        if (list != null)
            categories(document.getInt("SI_ID"), kind, ids(list));
        document.remove(property);
    }

    /** The ids of a list bag: SI_TOTAL and the items "1".."n". */
    public static List ids(PropertyBag list) {
        List ids = new ArrayList();
        if (list != null)
            for (int i = 1; i <= list.getInt("SI_TOTAL"); i++)
                ids.add(Integer.valueOf(list.getInt(String.valueOf(i))));
        return ids;
    }

    /** A list bag of the given ids. */
    public static PropertyBag idList(List ids) {
        PropertyBag list = new PropertyBag();
        list.setProperty("SI_TOTAL", ids.size());
        for (int i = 0; i < ids.size(); i++)
            list.setProperty(String.valueOf(i + 1), ids.get(i));
        return list;
    }

    // ---- users, rights and tokens

    public synchronized PropertyBag findUser(String name) {
        for (Iterator it = m_records.values().iterator(); it.hasNext();) {
            PropertyBag bag = ((Record) it.next()).bag;
            if ("User".equals(bag.getString("SI_KIND")) && bag.getString("SI_NAME").equalsIgnoreCase(name))
                return bag;
        }
        return null;
    }

    /** The ids of the users among the principals and of the members of the groups among them. */
    public synchronized Set users(Collection principals) {
        Set users = new LinkedHashSet();
        for (Iterator it = principals.iterator(); it.hasNext();) {
            PropertyBag principal = find(((Number) it.next()).intValue());
            if (principal != null && "UserGroup".equals(principal.getString("SI_KIND")))
                users.addAll(ids(principal.getPropertyBag("SI_GROUP_MEMBERS")));
            else if (principal != null)
                users.add(Integer.valueOf(principal.getInt("SI_ID")));
        }
        return users;
    }

    public synchronized boolean checkPassword(int userID, String password) {
        return password != null && password.equals(m_passwords.get(Integer.valueOf(userID)));
    }

    public synchronized void setPassword(int userID, String password) {
        m_passwords.put(Integer.valueOf(userID), password);
    }

    /** Whether the user is a member of the Administrators group. */
    public synchronized boolean isAdministrator(int userID) {
        for (Iterator it = m_records.values().iterator(); it.hasNext();) {
            PropertyBag bag = ((Record) it.next()).bag;
            if ("UserGroup".equals(bag.getString("SI_KIND")) && "Administrators".equals(bag.getString("SI_NAME")))
                return ids(bag.getPropertyBag("SI_GROUP_MEMBERS")).contains(Integer.valueOf(userID));
        }
        return false;
    }

    /**
     * Whether the user holds a right on the object. An administrator holds every right. Others hold
     * the rights the seed lists for them and for their groups; an owner right (0x20000000 + n) is
     * held on their own objects.
     */
    public synchronized boolean hasRight(int userID, PropertyBag object, int right) {
        if (isAdministrator(userID))
            return true;
        // an object's SI_GRANTS bag lists, under a right id, the users who hold that right on it
        PropertyBag grants = object == null ? null : object.getPropertyBag("SI_GRANTS");
        if (grants != null && ids(grants.getPropertyBag(String.valueOf(right))).contains(Integer.valueOf(userID)))
            return true;
        if ((right & 0x20000000) != 0)
            return object != null && object.getInt("SI_OWNERID") == userID;
        Set rights = (Set) m_rights.get(Integer.valueOf(userID));
        if (rights != null && rights.contains(Integer.valueOf(right)))
            return true;
        // and the rights the seed lists for the groups the user belongs to
        for (Iterator it = m_records.values().iterator(); it.hasNext();) {
            PropertyBag group = ((Record) it.next()).bag;
            rights = (Set) m_rights.get(Integer.valueOf(group.getInt("SI_ID")));
            if (rights != null && rights.contains(Integer.valueOf(right)) && "UserGroup".equals(group.getString("SI_KIND"))
                    && ids(group.getPropertyBag("SI_GROUP_MEMBERS")).contains(Integer.valueOf(userID)))
                return true;
        }
        return false;
    }

    public synchronized String createToken(int userID, int validMinutes, int validLogons) {
        byte[] bytes = new byte[18];
        m_random.nextBytes(bytes);
        StringBuffer token = new StringBuffer(m_name).append('@');
        for (int i = 0; i < bytes.length; i++)
            token.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        m_tokens.put(token.toString(), new Token(userID, System.currentTimeMillis() + validMinutes * 60000L, validLogons));
        return token.toString();
    }

    /** The user a token logs on, counting one use of it. */
    public synchronized int useToken(String token) throws SDKException {
        Token t = (Token) m_tokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis() || t.logonsLeft == 0) {
            m_tokens.remove(token);
            throw new SDKServerException(10503, "The logon token is not valid or has expired.");
        }
        if (t.logonsLeft > 0)
            t.logonsLeft--;
        return t.userID;
    }

    public synchronized void releaseToken(String token) {
        m_tokens.remove(token);
    }

    // ---- seed

    private void load(InputStream in) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            m_name = root.getAttribute("name");
            m_seeding = true; // the seed names each user's own objects itself
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element))
                    continue;
                Element e = (Element) n;
                if ("systeminfo".equals(e.getTagName())) {
                    fill(m_systemInfo, e);
                    continue;
                }
                PropertyBag bag = new PropertyBag();
                fill(bag, e);
                bag.remove("password");
                bag.remove("rights");
                int id = bag.getInt("SI_ID");
                if ("user".equals(e.getTagName())) {
                    bag.setProperty("SI_KIND", "User");
                    m_passwords.put(Integer.valueOf(id), e.getAttribute("password"));
                }
                if (e.hasAttribute("rights")) {
                    Set rights = new HashSet();
                    String[] list = e.getAttribute("rights").split(",");
                    for (int i = 0; i < list.length; i++)
                        if (list[i].trim().length() > 0)
                            rights.add(Integer.valueOf(list[i].trim()));
                    m_rights.put(Integer.valueOf(id), rights);
                }
                store(bag);
                String table = "appobject".equals(e.getTagName()) ? APPOBJECTS : "plugin".equals(e.getTagName()) ? SYSTEMOBJECTS : null;
                if (table != null)
                    m_records.put(Integer.valueOf(id), new Record(table, find(id)));
            }
            m_seeding = false;
            in.close();
        } catch (Exception e) {
            throw new IllegalStateException("The server stand-in cannot read its seed", e);
        }
    }

    /** Attributes become properties; child elements bag and prop add nested bags and typed values. */
    private static void fill(PropertyBag bag, Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
            bag.setProperty(attrs.item(i).getNodeName(), value(attrs.item(i).getNodeValue(), null));
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof Element))
                continue;
            Element c = (Element) children.item(i);
            if ("bag".equals(c.getTagName())) {
                PropertyBag inner = new PropertyBag();
                fill(inner, c);
                inner.remove("name");
                bag.setProperty(c.getAttribute("name"), inner);
            } else {
                bag.setProperty(c.getAttribute("name"), value(c.getTextContent(), c.getAttribute("type")));
            }
        }
    }

    /** A seed value: [1,2] is an id list, digits an Integer, true/false a Boolean, else a String. */
    private static Object value(String text, String type) {
        if ("string".equals(type))
            return text;
        if ("date".equals(type))
            return InfoQuery.toDate(text);
        if ("base64".equals(type))
            return java.util.Base64.getMimeDecoder().decode(text);
        if (text.startsWith("[") && text.endsWith("]")) {
            List ids = new ArrayList();
            String[] items = text.substring(1, text.length() - 1).split(",");
            for (int i = 0; i < items.length; i++)
                if (items[i].trim().length() > 0)
                    ids.add(Integer.valueOf(items[i].trim()));
            return idList(ids);
        }
        if (text.matches("-?\\d{1,9}"))
            return Integer.valueOf(text);
        if ("true".equals(text) || "false".equals(text))
            return Boolean.valueOf(text);
        return text;
    }

    static Set set(String... items) {
        Set set = new HashSet();
        for (int i = 0; i < items.length; i++)
            set.add(items[i]);
        return set;
    }
}
