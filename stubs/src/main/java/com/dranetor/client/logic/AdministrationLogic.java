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
import java.util.Iterator;

public class AdministrationLogic implements IAdministrationLogic {
    private static final AdministrationLogic INSTANCE = new AdministrationLogic();

    public static IAdministrationLogic getInstance() {
        return INSTANCE;
    }

    /** The server stand-in is a full (not express) server. */
    public boolean isExpressVersion(IEnterpriseSession session) {
        return false;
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
        IInfoObjects folders = store.query("SELECT SI_ID FROM CI_SYSTEMOBJECTS WHERE SI_KIND='Folder' AND SI_NAME='Users'");
        return !folders.isEmpty() && ((IInfoObject) folders.get(0)).getSecurityInfo().checkRight(1);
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
        IInfoObjects objects = store.newInfoObjectCollection();
        IInfoObject object = objects.add(progID);
        object.setTitle(title);
        object.setDescription(description);
        object.setKeyword(keywords);
        object.setParentID(folderID);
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

    /** Lists the object in each category of the comma-separated ids. */
    private void addToCategories(IInfoStore store, int objectID, String categoryIDs) throws SDKException {
        if (categoryIDs == null || categoryIDs.trim().length() == 0)
            return;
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
        user.properties().setProperty("SI_USERFULLNAME", fullName);
        user.properties().setProperty("SI_NEW_PASSWORD", password);
        store.commit(users);
    }

    /** The server stand-in is a full server, neither of the two smaller products. */
    public boolean IsCRServer(IEnterpriseSession session) {
        return false;
    }

    public boolean IsCassini(IEnterpriseSession session) {
        return false;
    }
}
