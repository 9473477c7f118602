/*
 * Folder tree data source for picking a document: leaf nodes are shown, and only full-client
 * objects count as selectable.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.tagcontrols.appbindings.FolderTreeCtrlDataSource;

import java.util.HashSet;
import java.util.Set;

public class PublicationDocumentTreeCtrlDataSource extends FolderTreeCtrlDataSource
{

    /**
     * Shared by every instance and filled once, when the class loads.
     */
    private static Set s_selectableSet = new HashSet(1);
    static
    {
        s_selectableSet.add("CrystalEnterprise.FullClient");
    }

    protected Set getSelectableSet()
    {
        return s_selectableSet;
    }

    public PublicationDocumentTreeCtrlDataSource()
    {
        super();

        // this is a document folder view
        this.setShowLeafNodes(true);
    }

    protected String getQueryWhere(String uidPrefix, int parentId, boolean bShowLeafNodes)
    {
        String result = super.getQueryWhere(uidPrefix, parentId, bShowLeafNodes);

        // The parent clause is wrapped in parentheses so that any OR inside it cannot bind with
        // the added AND. The AND limits results to folders, favorites folders and full-client
        // objects.
        return "(" + result + ")" + " and " + "SI_PROGID" + " IN " + "('" + "CrystalEnterprise.Folder" + "','"
            + "CrystalEnterprise.FavoritesFolder" + "','" + "CrystalEnterprise.FullClient" + "')";
    }
}
