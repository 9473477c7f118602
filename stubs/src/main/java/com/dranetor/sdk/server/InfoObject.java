// Stand-in (stubs/): a stored object as a session sees it, a copy of its property bag. A kind that
// the code casts to a plugin interface has a thin subclass named <Kind>Object in this package; the
// file kinds share ContentObject, the destination plugins DestinationPluginObject.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IFiles;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IProcessingInfo;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.occa.infostore.ISecurityInfo;
import com.dranetor.sdk.occa.infostore.ISendable;
import com.dranetor.sdk.properties.IProperties;

public class InfoObject implements IInfoObject, ISendable {
    protected final InfoStore m_store;
    protected final PropertyBag m_bag;
    boolean m_deleted = false;

    public InfoObject(InfoStore store, PropertyBag bag) {
        m_store = store;
        m_bag = bag;
    }

    /** The object of the class its kind calls for. */
    static InfoObject make(InfoStore store, PropertyBag bag) {
        return make(store, bag, bag.getString("SI_KIND"));
    }

    /** The object over the bag, of the class the kind calls for. */
    static InfoObject make(InfoStore store, PropertyBag bag, String kind) {
        if (kind != null && kind.length() > 0) {
            try {
                Class c = Class.forName(InfoObject.class.getPackage().getName() + "."
                        + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Object");
                return (InfoObject) c.getConstructor(new Class[] {InfoStore.class, PropertyBag.class})
                        .newInstance(new Object[] {store, bag});
            } catch (ClassNotFoundException e) {
                // a kind without a class of its own
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (ContentObject.holds(kind))
            return new ContentObject(store, bag);
        if (DestinationPluginObject.holds(kind))
            return new DestinationPluginObject(store, bag);
        return DocumentObject.holds(kind) ? new DocumentObject(store, bag) : new InfoObject(store, bag);
    }

    PropertyBag bag() {
        return m_bag;
    }

    public int getID() {
        return m_bag.getInt("SI_ID");
    }

    public String getCUID() {
        return m_bag.getString("SI_CUID");
    }

    public String getTitle() {
        return m_bag.getString("SI_NAME");
    }

    public void setTitle(String title) {
        m_bag.setProperty("SI_NAME", title);
    }

    public String getDescription() {
        return BagList.string(m_bag, "SI_DESCRIPTION");
    }

    public void setDescription(String description) {
        m_bag.setProperty("SI_DESCRIPTION", description);
    }

    public String getKeyword() {
        return BagList.string(m_bag, "SI_KEYWORD");
    }

    public void setKeyword(String keyword) {
        m_bag.setProperty("SI_KEYWORD", keyword);
    }

    public String getKind() {
        return m_bag.getString("SI_KIND");
    }

    public String getProgID() {
        return m_bag.getString("SI_PROGID");
    }

    public int getParentID() {
        return m_bag.getInt("SI_PARENTID");
    }

    public void setParentID(int parentID) {
        m_bag.setProperty("SI_PARENTID", parentID);
    }

    public IInfoObject getParent() throws SDKException {
        IInfoObjects parents = m_store.query("SELECT * FROM CI_INFOOBJECTS, CI_SYSTEMOBJECTS, CI_APPOBJECTS WHERE SI_ID=" + getParentID());
        if (parents.isEmpty())
            throw new SDKException.InvalidObjectID(getParentID());
        return (IInfoObject) parents.get(0);
    }

    public boolean isInstance() {
        return m_bag.getBoolean("SI_INSTANCE");
    }

    public boolean isMarkedAsRead() {
        return m_bag.getBoolean("SI_MARKED_AS_READ");
    }

    public void setMarkedAsRead(boolean read) {
        m_bag.setProperty("SI_MARKED_AS_READ", read);
    }

    public IProperties properties() {
        return m_bag;
    }

    public IFiles getFiles() {
        return new Files(m_bag.bag("SI_FILES"));
    }

    public ISchedulingInfo getSchedulingInfo() {
        return new SchedulingInfo(this, m_bag.bag("SI_SCHEDULEINFO"));
    }

    public IProcessingInfo getProcessingInfo() {
        final PropertyBag info = m_bag.bag("SI_PROCESSINFO");
        return new IProcessingInfo() {
            public IProperties properties() {
                return info;
            }
        };
    }

    /** Where IInfoStore.sendTo sends the object: its SI_SENDTO_DESTINATION bag. */
    public IDestination getSendToDestination() {
        return new Destination(m_bag.bag("SI_SENDTO_DESTINATION"));
    }

    public ISecurityInfo getSecurityInfo() {
        return new SecurityInfo(m_store, m_bag);
    }

    public String toString() {
        return getKind() + " " + getID() + " " + getTitle();
    }
}
