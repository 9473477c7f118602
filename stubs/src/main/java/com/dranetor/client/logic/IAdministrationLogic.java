// Stand-in (stubs/) for the client logic that administers users and objects.
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoStore;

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

    void createUser(IInfoStore store, String fullName, String userName, String password) throws SDKException;

    boolean IsCRServer(IEnterpriseSession session);

    boolean IsCassini(IEnterpriseSession session);
}
