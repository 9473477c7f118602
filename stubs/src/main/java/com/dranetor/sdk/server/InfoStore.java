// Stand-in (stubs/) for the object store service of one session: queries answer copies of the
// stored objects; commit stores them back.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKServerException;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;

import java.util.Iterator;

public class InfoStore implements IInfoStore {
    private final EnterpriseSession m_session;

    InfoStore(EnterpriseSession session) {
        m_session = session;
    }

    Server server() throws SDKException {
        return m_session.server();
    }

    int userID() {
        return m_session.userID();
    }

    EnterpriseSession session() {
        return m_session;
    }

    public IInfoObjects query(String query) throws SDKException {
        InfoObjects result = new InfoObjects(this);
        for (Iterator it = server().query(query).iterator(); it.hasNext();)
            result.add(InfoObject.make(this, (PropertyBag) it.next()));
        return result;
    }

    public void commit(IInfoObjects objects) throws SDKException {
        Server server = server();
        for (Iterator it = objects.iterator(); it.hasNext();) {
            InfoObject object = (InfoObject) it.next();
            if (object.m_deleted)
                server.delete(object.getID());
            else if ("User".equals(object.getKind()) && server.find(object.getID()) == null
                    && (object.getTitle().length() == 0 || server.findUser(object.getTitle()) != null))
                throw new SDKServerException(10530, "The user name '" + object.getTitle() + "' is empty or already in use.");
            else
                server.store(object.bag());
        }
    }

    public IInfoObjects newInfoObjectCollection() {
        return new InfoObjects(this);
    }

    /** Stores a new pending instance of each object, below it, with its schedule settings. */
    public void schedule(IInfoObjects objects) throws SDKException {
        Server server = server();
        for (Iterator it = objects.iterator(); it.hasNext();) {
            InfoObject object = (InfoObject) it.next();
            PropertyBag instance = object.bag().copy();
            instance.setProperty("SI_ID", server.newID());
            instance.remove("SI_CUID");
            instance.remove("SI_CREATION_TIME");
            instance.remove("SI_FILES");
            instance.setProperty("SI_PARENTID", object.getID());
            instance.setProperty("SI_INSTANCE", true);
            instance.setProperty("SI_OWNERID", userID());
            instance.setProperty("SI_SCHEDULE_STATUS", 9);
            server.store(instance);
        }
    }

    public void sendTo(IInfoObjects objects) throws SDKException {
        throw new SDKException.InvalidArg("send to");
    }

    public IPluginMgr getPluginMgr() throws SDKException {
        server();
        return new IPluginMgr() {
            public IPluginInfo getPluginInfo(final String progID) throws SDKException {
                if (progID == null || progID.length() == 0)
                    throw new SDKException.InvalidArg(progID);
                // a plugin is named by its prog id or by its kind
                return new IPluginInfo() {
                    public String getProgID() {
                        return progID.startsWith("CrystalEnterprise.") ? progID : Server.progID(progID);
                    }
                };
            }
        };
    }
}
