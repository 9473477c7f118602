// Stand-in (stubs/) for the client logic that administers users and objects.
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.Locale;

public interface IAdministrationLogic {
    boolean isExpressVersion(IEnterpriseSession session);

    boolean IsAllowedBySystem(IEnterpriseSession session, Integer property);

    boolean canCreateUsers(IEnterpriseSession session, IInfoStore store) throws SDKException;

    /** Stores an uploaded report file as a new report in the folder, in the chosen categories. */
    void uploadReport(IInfoStore store, String title, String description, String filePath, String fileName,
            String keywords, int folderID, boolean canAssignCategories, String corporateCategories,
            String personalCategories, boolean retainData) throws SDKException;

    /** Stores an uploaded file as a new object of the plugin, in the folder and chosen categories. */
    void uploadDoc(IInfoStore store, String progID, String title, String description, String filePath,
            String fileName, String keywords, int folderID, boolean canAssignCategories,
            String corporateCategories, String personalCategories) throws SDKException;

    /** Stores a new hyperlink object with its URL in the folder and the chosen categories. */
    void newHyperlink(IInfoStore store, String name, String description, String url, String keywords, int folderID,
            boolean canAssignCategories, String corporateCategories, String personalCategories) throws SDKException;

    void createUser(IInfoStore store, String fullName, String userName, String password) throws SDKException;

    /** Copies the objects, with the objects below them, into the destination. */
    void copyInfoObjects(IInfoStore store, int[] ids, int destinationID, boolean flag, Locale locale)
            throws SDKException;

    /** Moves the objects into the destination. */
    void moveInfoObjects(IInfoStore store, int[] ids, int destinationID, boolean flag, Locale locale)
            throws SDKException;

    /** Makes a shortcut to each object in the destination. */
    void createShortcuts(IInfoStore store, int[] ids, int destinationID, boolean flag, Locale locale)
            throws SDKException;

    /** Deletes the objects with the objects below them. */
    void deleteInfoObjects(IInfoStore store, IInfoObjects objects) throws SDKException;

    IInfoObject newFolder(IInfoStore store, String name, String description, String keywords, int parentID)
            throws SDKException;

    IInfoObject newCategory(IInfoStore store, String name, String description, String keywords, int parentID)
            throws SDKException;

    IInfoObject newPersonalCategory(IInfoStore store, String name, String description, String keywords,
            int parentID) throws SDKException;

    boolean IsCRServer(IEnterpriseSession session);

    boolean IsCassini(IEnterpriseSession session);

    String[] createUniqueNames(IInfoStore store, String[] names, int parentID, int[] excludedIDs) throws SDKException;

    /** Whether the system can deliver schedules to destinations other than the default location. */
    boolean canScheduleToDestinationBySystem(IEnterpriseSession session);

    /** Whether the system can print reports as they run. */
    boolean canPrintReportssBySystem(IEnterpriseSession session);

    /** Deletes the object with the objects below it. */
    void deleteInfoObject(IInfoStore store, int id) throws SDKException;

    /** Deletes the objects of these ids with the objects below them. */
    void deleteInfoObjects(IInfoStore store, int[] ids) throws SDKException;

    /** Pauses the pending or recurring instances of these ids. */
    void pauseScheduledObjects(IInfoStore store, int[] ids) throws SDKException;

    /** Lets the paused instances of these ids run again. */
    void resumePausedObjects(IInfoStore store, int[] ids) throws SDKException;
}
