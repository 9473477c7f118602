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

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

    /**
     * Stores a new instance of each object below its document (an instance's own document), with the
     * object's settings: pending (status 9), recurring when its schedule repeats. A schedule that ends
     * before it begins is refused. No job server runs the instances. A package's components scheduled
     * with it get their instances below the package's new instance.
     */
    public void schedule(IInfoObjects objects) throws SDKException {
        Server server = server();
        Map instances = new HashMap(); // object id -> the id of its new instance
        for (Iterator it = objects.iterator(); it.hasNext();) {
            SchedulingInfo info = (SchedulingInfo) ((InfoObject) it.next()).getSchedulingInfo();
            if (!info.isRightNow() && info.getEndDate().before(info.getBeginDate()))
                throw new SDKServerException(10540, "The schedule of " + info.m_object.getTitle() + " ends before it begins.");
        }
        for (Iterator it = objects.iterator(); it.hasNext();) {
            InfoObject object = (InfoObject) it.next();
            SchedulingInfo info = (SchedulingInfo) object.getSchedulingInfo();
            PropertyBag instance = object.bag().copy();
            instance.setProperty("SI_ID", server.newID());
            instance.remove("SI_CUID");
            instance.remove("SI_CREATION_TIME");
            instance.remove("SI_FILES");
            instance.remove("SI_LAST_SUCCESSFUL_INSTANCE_ID");
            instance.remove(Server.CORPORATE_CATEGORIES); // an instance is no member of the document's categories
            instance.remove(Server.PERSONAL_CATEGORIES);
            instance.setProperty("SI_PARENTID", instances.containsKey(Integer.valueOf(object.getParentID()))
                    ? instances.get(Integer.valueOf(object.getParentID())) : object.isInstance() ? object.getParentID() : object.getID());
            instances.put(Integer.valueOf(object.getID()), instance.getValue("SI_ID"));
            instance.setProperty("SI_INSTANCE", true);
            instance.setProperty("SI_OWNERID", userID());
            instance.setProperty("SI_SCHEDULE_STATUS", 9);
            instance.setProperty("SI_RECURRING", info.isRecurring());
            instance.setProperty("SI_NEXTRUNTIME", info.isRightNow() ? new Date() : info.getBeginDate());
            instance.bag("SI_SCHEDULEINFO").setProperty("SI_SUBMITTER", server.find(userID()).getString("SI_NAME"));
            server.store(instance);
        }
    }

    /**
     * Sends each object to its send-to destination and stores the object with it. To the inboxes, the
     * chosen users and the members of the chosen groups get a copy or a shortcut (send option 1) in
     * their inbox; e-mail, FTP and disk are delivered by a job server, which does not run here.
     */
    public void sendTo(IInfoObjects objects) throws SDKException {
        Server server = server();
        String sender = server.find(userID()).getString("SI_NAME");
        for (Iterator it = objects.iterator(); it.hasNext();) {
            InfoObject object = (InfoObject) it.next();
            Destination destination = (Destination) object.getSendToDestination();
            server.store(object.bag());
            if (!"CrystalEnterprise.Managed".equals(destination.getName()))
                continue;
            PropertyBag options = destination.options();
            if (options.isEmpty()) {
                List plugins = server.query("SELECT SI_DEST_SCHEDULEOPTIONS FROM CI_SYSTEMOBJECTS WHERE SI_PARENTID=29 AND SI_NAME='CrystalEnterprise.Managed'");
                options = plugins.isEmpty() ? options : ((PropertyBag) plugins.get(0)).bag("SI_DEST_SCHEDULEOPTIONS");
            }
            DestinationOptions managed = new DestinationOptions(options);
            String name = managed.getTargetObjectName().length() > 0 ? managed.getTargetObjectName() : object.getTitle();
            for (Iterator ids = server.users(managed.getDestinations()).iterator(); ids.hasNext();) {
                int user = ((Integer) ids.next()).intValue();
                List inboxes = server.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_KIND='Inbox' AND SI_OWNERID=" + user);
                if (inboxes.isEmpty())
                    continue;
                PropertyBag sent = new PropertyBag();
                if (managed.getSendOption() == 1) {
                    sent.setProperty("SI_KIND", "Shortcut");
                    sent.setProperty("SI_ALIAS_TARGETID", object.getID());
                    sent.setProperty("SI_ALIAS_TARGETPROGID", object.getProgID());
                } else {
                    sent = object.bag().copy();
                    sent.remove("SI_CUID");
                    sent.remove("SI_CREATION_TIME");
                    sent.remove("SI_SENDTO_DESTINATION");
                    sent.remove(Server.CORPORATE_CATEGORIES); // the copy is no member of the sender's categories
                    sent.remove(Server.PERSONAL_CATEGORIES);
                }
                sent.setProperty("SI_ID", server.newID());
                sent.setProperty("SI_NAME", name);
                sent.setProperty("SI_PARENTID", ((PropertyBag) inboxes.get(0)).getInt("SI_ID"));
                sent.setProperty("SI_OWNERID", user);
                sent.bag("SI_SCHEDULEINFO").setProperty("SI_SUBMITTER", sender);
                server.store(sent);
            }
        }
    }

    public IPluginMgr getPluginMgr() throws SDKException {
        final Server server = server();
        return new IPluginMgr() {
            /** A plugin the server holds: a system object named by its prog id; it is asked for by prog id or by kind. */
            public IPluginInfo getPluginInfo(String progID) throws SDKException {
                final String name = progID == null || progID.startsWith("CrystalEnterprise.") ? progID : Server.progID(progID);
                if (name == null || server.query("SELECT SI_ID FROM CI_SYSTEMOBJECTS WHERE SI_NAME='" + name + "'").isEmpty())
                    throw new SDKException.InvalidArg(progID);
                return new IPluginInfo() {
                    public String getProgID() {
                        return name;
                    }
                };
            }
        };
    }
}
