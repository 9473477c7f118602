// Stand-in (stubs/): a collection of objects of one session's store, with the new ones made by add
// or copy and the ones marked for deletion, all stored by the next commit.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IBatchSecurityItems;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

import java.util.ArrayList;

public class InfoObjects extends ArrayList implements IInfoObjects {
    private final InfoStore m_store;

    InfoObjects(InfoStore store) {
        m_store = store;
    }

    public IInfoObject add(String progID) throws SDKException {
        PropertyBag bag = new PropertyBag();
        bag.setProperty("SI_ID", m_store.server().newID());
        bag.setProperty("SI_PROGID", progID);
        bag.setProperty("SI_KIND", Server.kind(progID));
        bag.setProperty("SI_NAME", "");
        bag.setProperty("SI_PARENTID", 0);
        bag.setProperty("SI_INSTANCE", false);
        bag.setProperty("SI_OWNERID", m_store.userID());
        InfoObject object = InfoObject.make(m_store, bag);
        super.add(object);
        return object;
    }

    public IInfoObject add(IPluginInfo plugin) throws SDKException {
        return add(plugin.getProgID());
    }

    public IInfoObject copy(IInfoObject source, int copyMode) throws SDKException {
        PropertyBag bag = ((InfoObject) source).bag().copy();
        if (copyMode != 0) {
            bag.setProperty("SI_ID", m_store.server().newID());
            bag.remove("SI_CUID");
            bag.remove("SI_CREATION_TIME");
            bag.remove("SI_LAST_SUCCESSFUL_INSTANCE_ID"); // a new object has no instance
            bag.setProperty("SI_OWNERID", m_store.userID());
        }
        InfoObject object = InfoObject.make(m_store, bag);
        super.add(object);
        return object;
    }

    public void delete(IInfoObject object) {
        ((InfoObject) object).m_deleted = true;
        if (!contains(object))
            super.add(object);
    }

    public int getResultSize() {
        return size();
    }

    public void merge(IInfoObjects objects) {
        addAll(objects);
    }

    public IBatchSecurityItems getBatchSecurityItems() {
        return new IBatchSecurityItems() {
            private int m_size = 0;

            public void add(int objectID, int right, String kind) {
                m_size++;
            }

            public void add(int objectID, int right) {
                m_size++;
            }

            public int size() {
                return m_size;
            }

            public void fetch() {
                // rights are answered from the server when they are checked
            }
        };
    }
}
