// Stand-in (stubs/) for the tag controls' tree data source over the store: the nodes below a node
// are the stored objects that the subclass's where clause finds, by title.
package com.torvevia.tagcontrols.appbindings;

import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.torvevia.tagcontrols.genericcontrols.ITreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class InfoStoreTreeCtrlDataSourceBase implements Serializable {
    protected transient IEnterpriseSession m_es;
    protected Locale m_locale;

    public void init(IEnterpriseSession es, Locale inLocale, String inImagesUrlPrefix) {
        m_es = es;
        m_locale = inLocale;
    }

    /** The where clause that finds the nodes below the object parentId. */
    protected abstract String getQueryWhere(String uidPrefix, int parentId);

    /** The prog ids of the objects that may be chosen. */
    protected abstract Set getSelectableSet();

    /** Whether objects of the prog id hold nodes to browse. */
    protected abstract boolean isContainer(String progID);

    /** The nodes below the object parentId. */
    public List getChildren(int parentId) throws SDKException {
        IInfoStore store = (IInfoStore) m_es.getService("InfoStore");
        IInfoObjects objects = store.query("SELECT SI_ID, SI_NAME, SI_PROGID, SI_LOC_NAMES FROM CI_INFOOBJECTS WHERE "
                + getQueryWhere("", parentId) + " ORDER BY SI_NAME");
        List nodes = new ArrayList();
        for (Iterator it = objects.iterator(); it.hasNext();) {
            IInfoObject obj = (IInfoObject) it.next();
            nodes.add(new Node(String.valueOf(obj.getID()), LanguageUtils.getLocalizedTitle(obj, m_locale),
                    getSelectableSet().contains(obj.getProgID()), !isContainer(obj.getProgID())));
        }
        return nodes;
    }

    private static class Node implements ITreeNode, Serializable {
        private final String m_uid;
        private final String m_title;
        private final boolean m_selectable;
        private final boolean m_leaf;

        Node(String uid, String title, boolean selectable, boolean leaf) {
            m_uid = uid;
            m_title = title;
            m_selectable = selectable;
            m_leaf = leaf;
        }

        public String retrieveUid() {
            return m_uid;
        }

        public String retrieveTitle() {
            return m_title;
        }

        public boolean retrieveIsSelectable() {
            return m_selectable;
        }

        public boolean retrieveIsLeaf() {
            return m_leaf;
        }
    }
}
