// Stand-in (stubs/) for the client logic that administers users and objects through the store.
package com.dranetor.client.logic;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class AdministrationLogic implements IAdministrationLogic {
    private static final AdministrationLogic INSTANCE = new AdministrationLogic();

    public static IAdministrationLogic getInstance() {
        return INSTANCE;
    }

    /** The server stand-in is a full (not express) server. */
    public boolean isExpressVersion(IEnterpriseSession session) {
        return false;
    }

    /** A full (not express) server delivers to destinations. */
    public boolean canScheduleToDestinationBySystem(IEnterpriseSession session) {
        return !isExpressVersion(session);
    }

    /** A full (not express) server prints reports. */
    public boolean canPrintReportssBySystem(IEnterpriseSession session) {
        return !isExpressVersion(session);
    }

    /** Whether the server's system info sets this flag. */
    public boolean IsAllowedBySystem(IEnterpriseSession session, Integer property) {
        try {
            IProperty prop = session.getSystemInfoProperties().getProperty(property);
            return prop != null && Boolean.TRUE.equals(prop.getValue());
        } catch (SDKException e) {
            return false;
        }
    }

    /** Whether the user may add objects to the users folder (its add right, 1). */
    public boolean canCreateUsers(IEnterpriseSession session, IInfoStore store) throws SDKException {
        IInfoObject folder = usersFolder(store);
        return folder != null && folder.getSecurityInfo().checkRight(1);
    }

    private static IInfoObject usersFolder(IInfoStore store) throws SDKException {
        IInfoObjects folders = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_KIND='Folder' AND SI_NAME='Users'");
        return folders.isEmpty() ? null : (IInfoObject) folders.get(0);
    }

    public void uploadReport(IInfoStore store, String title, String description, String filePath, String fileName,
            String keywords, int folderID, boolean canAssignCategories, String corporateCategories,
            String personalCategories, boolean retainData) throws SDKException {
        IInfoObject report = upload(store, "CrystalEnterprise.Report", title, description, filePath, fileName, keywords,
                folderID, canAssignCategories, corporateCategories, personalCategories);
        report.properties().setProperty("SI_HASSAVEDDATA", retainData);
        commit(store, report);
    }

    public void uploadDoc(IInfoStore store, String progID, String title, String description, String filePath,
            String fileName, String keywords, int folderID, boolean canAssignCategories,
            String corporateCategories, String personalCategories) throws SDKException {
        commit(store, upload(store, progID, title, description, filePath, fileName, keywords, folderID,
                canAssignCategories, corporateCategories, personalCategories));
    }

    /** A new object holding the file, below the folder and in the categories (when they may be assigned). */
    private IInfoObject upload(IInfoStore store, String progID, String title, String description, String filePath,
            String fileName, String keywords, int folderID, boolean canAssignCategories,
            String corporateCategories, String personalCategories) throws SDKException {
        IInfoObject object = add(store.newInfoObjectCollection(), progID, title, description, keywords, folderID);
        PropertyBag file = new PropertyBag();
        file.setProperty("SI_NAME", fileName);
        try {
            file.setProperty("SI_DATA", Files.readAllBytes(Paths.get(filePath)));
        } catch (IOException e) {
            throw new SDKException.Unexpected(e);
        }
        PropertyBag files = ((PropertyBag) object.properties()).bag("SI_FILES");
        files.setProperty("1", file);
        files.setProperty("SI_TOTAL", 1);
        if (canAssignCategories) {
            addToCategories(store, object.getID(), corporateCategories);
            addToCategories(store, object.getID(), personalCategories);
        }
        return object;
    }

    /** A new hyperlink object in the folder, which must exist, and in the categories (when they may be assigned). */
    public void newHyperlink(IInfoStore store, String name, String description, String url, String keywords,
            int folderID, boolean canAssignCategories, String corporateCategories, String personalCategories)
            throws SDKException {
        TraversalLogic.getInstance().getInfoObject(store, folderID, "SI_ID");
        IInfoObject link = add(store.newInfoObjectCollection(), "CrystalEnterprise.Hyperlink", name, description,
                keywords, folderID);
        link.properties().setProperty("SI_HYPERLINK_STRING", url);
        if (canAssignCategories) {
            addToCategories(store, link.getID(), corporateCategories);
            addToCategories(store, link.getID(), personalCategories);
        }
        commit(store, link);
    }

    /** A new publication, named, in the folder, which must exist, and in the categories (when they may be assigned). */
    public void newPublication(IInfoStore store, String name, String description, String keywords, int folderID,
            boolean canAssignCategories, String corporateCategories, String personalCategories) throws SDKException {
        TraversalLogic.getInstance().getInfoObject(store, folderID, "SI_ID");
        if (name == null || name.trim().length() == 0)
            throw new SDKException.InvalidArg("name");
        IInfoObject publication = add(store.newInfoObjectCollection(), "CrystalEnterprise.Publication", name,
                description, keywords, folderID);
        if (canAssignCategories) {
            addToCategories(store, publication.getID(), corporateCategories);
            addToCategories(store, publication.getID(), personalCategories);
        }
        commit(store, publication);
    }

    /** Lists the object in each category of the comma-separated ids. */
    private void addToCategories(IInfoStore store, int objectID, String categoryIDs) throws SDKException {
        if (categoryIDs == null || categoryIDs.trim().length() == 0)
            return;
        if (!categoryIDs.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*"))
            throw new SDKException.InvalidArg(categoryIDs);
        IInfoObjects categories = store.query("SELECT SI_ID, SI_DOCUMENTS FROM CI_INFOOBJECTS WHERE SI_ID IN ("
                + categoryIDs + ") AND SI_KIND IN ('Category', 'PersonalCategory')");
        for (Iterator it = categories.iterator(); it.hasNext();) {
            PropertyBag documents = ((PropertyBag) ((IInfoObject) it.next()).properties()).bag("SI_DOCUMENTS");
            int total = documents.getInt("SI_TOTAL") + 1;
            documents.setProperty(String.valueOf(total), objectID);
            documents.setProperty("SI_TOTAL", total);
        }
        store.commit(categories);
    }

    private static void commit(IInfoStore store, IInfoObject object) throws SDKException {
        IInfoObjects objects = store.newInfoObjectCollection();
        objects.add(object);
        store.commit(objects);
    }

    public void createUser(IInfoStore store, String fullName, String userName, String password) throws SDKException {
        IInfoObjects users = store.newInfoObjectCollection();
        IInfoObject user = users.add("CrystalEnterprise.User");
        user.setTitle(userName);
        user.setParentID(usersFolder(store).getID());
        user.properties().setProperty("SI_OWNERID", user.getID());
        user.properties().setProperty("SI_USERFULLNAME", fullName);
        user.properties().setProperty("SI_NEW_PASSWORD", password);
        user.properties().setProperty("SI_CHANGEPASSWORD", true);
        store.commit(users);
    }

    // ---- organize: the flag is true at every caller; the stand-in knows no other mode

    public void copyInfoObjects(IInfoStore store, int[] ids, int destinationID, boolean flag, Locale locale)
            throws SDKException {
        organize(store, ids, destinationID, "copy");
    }

    public void moveInfoObjects(IInfoStore store, int[] ids, int destinationID, boolean flag, Locale locale)
            throws SDKException {
        organize(store, ids, destinationID, "move");
    }

    public void createShortcuts(IInfoStore store, int[] ids, int destinationID, boolean flag, Locale locale)
            throws SDKException {
        organize(store, ids, destinationID, "shortcut");
    }

    /**
     * Copies, moves (never into itself) or makes a shortcut to (named as its target) each object. Into a
     * category, an object that is no category, or its shortcut, becomes a member; else it goes below.
     */
    private void organize(IInfoStore store, int[] ids, int destinationID, String how) throws SDKException {
        String kind = TraversalLogic.getInstance().getInfoObject(store, destinationID, "SI_KIND").getKind();
        boolean intoCategory = "Category".equals(kind) || "PersonalCategory".equals(kind);
        IInfoObjects changed = store.newInfoObjectCollection();
        for (Iterator it = TraversalLogic.getInstance().getInfoObjects(store, ids, "*").iterator(); it.hasNext();) {
            IInfoObject object = (IInfoObject) it.next();
            if ("shortcut".equals(how)) {
                IInfoObject target = object;
                object = changed.add("CrystalEnterprise.Shortcut");
                object.setTitle(target.getTitle());
                object.properties().setProperty("SI_ALIAS_TARGETID", target.getID());
                object.properties().setProperty("SI_ALIAS_TARGETPROGID", target.getProgID());
            }
            if (intoCategory && !object.getKind().endsWith("Category")) {
                addToCategories(store, object.getID(), String.valueOf(destinationID));
            } else if ("copy".equals(how)) {
                copy(store, changed, object, destinationID);
            } else {
                if ("move".equals(how) && (object.getID() == destinationID || !store.query("SELECT SI_ID FROM "
                        + "CI_INFOOBJECTS WHERE SI_ID=" + destinationID + " AND SI_ANCESTOR=" + object.getID()).isEmpty()))
                    throw new SDKException.InvalidArg(object.getTitle());
                object.setParentID(destinationID);
                if ("move".equals(how))
                    changed.add(object);
            }
        }
        store.commit(changed);
    }

    /** A copy of the object below the parent, with copies of the documents and folders below it. */
    private void copy(IInfoStore store, IInfoObjects copies, IInfoObject source, int parentID) throws SDKException {
        IInfoObject copy = copies.copy(source, 1); // a new object
        copy.setParentID(parentID);
        IInfoObjects children = store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID=" + source.getID()
                + " AND SI_INSTANCE=0");
        for (Iterator it = children.iterator(); it.hasNext();)
            copy(store, copies, (IInfoObject) it.next(), copy.getID());
    }

    public void deleteInfoObject(IInfoStore store, int id) throws SDKException {
        deleteInfoObjects(store, store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_ID=" + id));
    }

    public void deleteInfoObjects(IInfoStore store, IInfoObjects objects) throws SDKException {
        for (Iterator it = objects.iterator(); it.hasNext();)
            objects.delete((IInfoObject) it.next());
        store.commit(objects);
    }

    public void deleteInfoObjects(IInfoStore store, int[] ids) throws SDKException {
        deleteInfoObjects(store, TraversalLogic.getInstance().getInfoObjects(store, ids, "SI_ID"));
    }

    /** Pending (status 9) instances become paused (8). */
    public void pauseScheduledObjects(IInfoStore store, int[] ids) throws SDKException {
        setStatus(store, ids, 9, 8);
    }

    /** Paused (status 8) instances become pending (9) again. */
    public void resumePausedObjects(IInfoStore store, int[] ids) throws SDKException {
        setStatus(store, ids, 8, 9);
    }

    private static void setStatus(IInfoStore store, int[] ids, int from, int to) throws SDKException {
        IInfoObjects changed = store.newInfoObjectCollection();
        for (Iterator it = TraversalLogic.getInstance().getInfoObjects(store, ids, "*").iterator(); it.hasNext();) {
            IInfoObject instance = (IInfoObject) it.next();
            if (instance.isInstance() && instance.getSchedulingInfo().getStatus() == from) {
                instance.properties().setProperty("SI_SCHEDULE_STATUS", to);
                changed.add(instance);
            }
        }
        store.commit(changed);
    }

    public IInfoObject newFolder(IInfoStore store, String name, String description, String keywords, int parentID)
            throws SDKException {
        return newObject(store, "CrystalEnterprise.Folder", name, description, keywords, parentID);
    }

    public IInfoObject newCategory(IInfoStore store, String name, String description, String keywords, int parentID)
            throws SDKException {
        return newObject(store, "CrystalEnterprise.Category", name, description, keywords, parentID);
    }

    public IInfoObject newPersonalCategory(IInfoStore store, String name, String description, String keywords,
            int parentID) throws SDKException {
        return newObject(store, "CrystalEnterprise.PersonalCategory", name, description, keywords, parentID);
    }

    /** A new named object below an existing parent. */
    private IInfoObject newObject(IInfoStore store, String progID, String name, String description, String keywords,
            int parentID) throws SDKException {
        TraversalLogic.getInstance().getInfoObject(store, parentID, "SI_ID");
        if (name == null || name.trim().length() == 0)
            throw new SDKException.InvalidArg("name");
        IInfoObject object = add(store.newInfoObjectCollection(), progID, name, description, keywords, parentID);
        commit(store, object);
        return object;
    }

    /** A new object of the collection, named and described, below the parent. */
    private static IInfoObject add(IInfoObjects objects, String progID, String title, String description,
            String keywords, int parentID) throws SDKException {
        IInfoObject object = objects.add(progID);
        object.setTitle(title);
        object.setDescription(description);
        object.setKeyword(keywords);
        object.setParentID(parentID);
        return object;
    }

    /** The server stand-in is a full server, neither of the two smaller products. */
    public boolean IsCRServer(IEnterpriseSession session) {
        return false;
    }

    public boolean IsCassini(IEnterpriseSession session) {
        return false;
    }

    /**
     * The names, each made unique among the titles of the objects below parentID (but the excluded
     * ones) and the names before it: a taken name gets " (2)", " (3)", ... appended.
     */
    public String[] createUniqueNames(IInfoStore store, String[] names, int parentID, int[] excludedIDs) throws SDKException {
        StringBuffer where = new StringBuffer("SI_PARENTID=").append(parentID);
        for (int i = 0; excludedIDs != null && i < excludedIDs.length; i++)
            where.append(" AND SI_ID != ").append(excludedIDs[i]);
        Set taken = new HashSet();
        for (Iterator it = store.query("SELECT SI_NAME FROM CI_INFOOBJECTS WHERE " + where).iterator(); it.hasNext();)
            taken.add(((IInfoObject) it.next()).getTitle());
        String[] unique = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            unique[i] = names[i];
            for (int n = 2; taken.contains(unique[i]); n++)
                unique[i] = names[i] + " (" + n + ")";
            taken.add(unique[i]);
        }
        return unique;
    }
}
