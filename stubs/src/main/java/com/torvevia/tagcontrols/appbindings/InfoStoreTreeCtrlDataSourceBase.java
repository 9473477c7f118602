// Stand-in (stubs/) for the tag controls' tree data source over the store: the top nodes are the
// public folders and the user's favorites and inbox; the nodes below a node are the stored objects
// that the subclass's where clause finds, by title. Subclasses may set a node's value and whether
// it may be chosen.
package com.torvevia.tagcontrols.appbindings;

import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.torvevia.tagcontrols.genericcontrols.ITreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class InfoStoreTreeCtrlDataSourceBase implements Serializable {
    /** The image map's key for the icon of a kind it does not name. */
    public static final String IMAGE_NOT_FOUND = "IMAGE_NOT_FOUND";

    protected transient IEnterpriseSession m_es;
    protected Locale m_locale;

    public void init(IEnterpriseSession es, Locale inLocale, String inImagesUrlPrefix) {
        m_es = es;
        m_locale = inLocale;
    }

    public void init(IIdentityInfo identInfo, Locale inLocale, String inImagesUrlPrefix) {
        m_es = identInfo.getSession();
        m_locale = inLocale;
    }

    /** The where clause that finds the nodes below the object parentId. */
    protected abstract String getQueryWhere(String uidPrefix, int parentId);

    /** The prog ids of the objects that may be chosen. */
    protected abstract Set getSelectableSet();

    /** Whether objects of the prog id hold nodes to browse. */
    protected abstract boolean isContainer(String progID);

    /** The properties the nodes' query reads. */
    protected String getQueryFields(String uidPrefix, int parentId) {
        return "SI_ID, SI_NAME, SI_PROGID, SI_KIND, SI_LOC_NAMES";
    }

    /** Prog id -> icon; the portal shows no icons. */
    protected Map getImageMap() {
        return new HashMap();
    }

    /** Lets a subclass set the value of a top node. */
    protected void populateTopLevelNode(ITreeNode node) {
    }

    /** Lets a subclass set the value of a node below a top node. */
    protected void populateNode(ITreeNode node, IInfoObject obj) {
    }

    protected void setNodeValue(ITreeNode node, String value) {
        ((InfoObjectNode) node).m_value = value;
    }

    protected void setNodeSelectable(ITreeNode node, boolean selectable) {
        ((InfoObjectNode) node).m_selectable = selectable;
    }

    /** The public folders and the user's favorites and inbox. */
    public List getTopLevelNodes() throws SDKException {
        List nodes = new ArrayList();
        for (Iterator it = query("SELECT SI_ID, SI_NAME, SI_PROGID, SI_KIND, SI_LOC_NAMES FROM CI_INFOOBJECTS WHERE SI_ID = 23"
                + " OR (SI_KIND IN ('FavoritesFolder', 'Inbox') AND SI_OWNERID = " + m_es.getUserInfo().getUserID()
                + ") ORDER BY SI_ID").iterator(); it.hasNext();) {
            ITreeNode node = new InfoObjectNode((IInfoObject) it.next(), this);
            populateTopLevelNode(node);
            nodes.add(node);
        }
        return nodes;
    }

    /** The nodes below the object parentId. */
    public List getChildren(int parentId) throws SDKException {
        List nodes = new ArrayList();
        for (Iterator it = query("SELECT " + getQueryFields("", parentId) + " FROM CI_INFOOBJECTS WHERE "
                + getQueryWhere("", parentId) + " ORDER BY SI_NAME").iterator(); it.hasNext();) {
            IInfoObject obj = (IInfoObject) it.next();
            ITreeNode node = new InfoObjectNode(obj, this);
            populateNode(node, obj);
            nodes.add(node);
        }
        return nodes;
    }

    private IInfoObjects query(String query) throws SDKException {
        return ((IInfoStore) m_es.getService("InfoStore")).query(query);
    }

    /** A node of one stored object. */
    public static class InfoObjectNode implements ITreeNode, Serializable {
        private final String m_uid;
        private final String m_title;
        private final String m_progId;
        private final String m_kind;
        private final boolean m_leaf;
        private boolean m_selectable;
        private String m_value;

        InfoObjectNode(IInfoObject obj, InfoStoreTreeCtrlDataSourceBase source) throws SDKException {
            m_uid = String.valueOf(obj.getID());
            m_title = LanguageUtils.getLocalizedTitle(obj, source.m_locale);
            m_progId = obj.getProgID();
            m_kind = obj.getKind();
            m_leaf = !source.isContainer(m_progId);
            m_selectable = source.getSelectableSet().contains(m_progId);
            m_value = m_uid;
        }

        public String retrieveUid() {
            return m_uid;
        }

        public String retrieveTitle() {
            return m_title;
        }

        public String retrieveProgId() {
            return m_progId;
        }

        public String retrieveKind() {
            return m_kind;
        }

        public boolean retrieveIsSelectable() {
            return m_selectable;
        }

        public boolean retrieveIsLeaf() {
            return m_leaf;
        }

        public String retrieveValue() {
            return m_value;
        }
    }
}
