// Stand-in (stubs/) for the tag controls' folder tree: the folders, favorites, inboxes and
// categories below a node, and with leaf nodes shown the other objects too.
package com.torvevia.tagcontrols.appbindings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FolderTreeCtrlDataSource extends InfoStoreTreeCtrlDataSourceBase {
    private static final String[] CONTAINER_IDS = {"CrystalEnterprise.Folder", "CrystalEnterprise.FavoritesFolder",
        "CrystalEnterprise.Inbox", "CrystalEnterprise.Category", "CrystalEnterprise.PersonalCategory"};
    private static final Set CONTAINERS = new HashSet(Arrays.asList(CONTAINER_IDS));

    private boolean m_showLeafNodes = false;

    public void setShowLeafNodes(boolean showLeafNodes) {
        m_showLeafNodes = showLeafNodes;
    }

    /** Containers may be chosen. */
    protected Set getSelectableSet() {
        return CONTAINERS;
    }

    protected boolean isContainer(String progID) {
        return CONTAINERS.contains(progID);
    }

    protected String getQueryWhere(String uidPrefix, int parentId) {
        return getQueryWhere(uidPrefix, parentId, m_showLeafNodes);
    }

    /** The objects below parentId, only the containers unless leaf nodes are shown; no instances. */
    protected String getQueryWhere(String uidPrefix, int parentId, boolean showLeafNodes) {
        StringBuffer where = new StringBuffer("SI_PARENTID = ").append(parentId).append(" AND SI_INSTANCE = 0");
        if (!showLeafNodes) {
            for (int i = 0; i < CONTAINER_IDS.length; i++)
                where.append(i == 0 ? " AND SI_PROGID IN ('" : "', '").append(CONTAINER_IDS[i]);
            where.append("')");
        }
        return where.toString();
    }
}
