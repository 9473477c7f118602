// Stand-in (stubs/): a server object. SI_SERVER_IS_ALIVE tells whether it runs; a job server lists
// in SI_SERVER_DESTINATIONS the destinations it delivers to, each a bag of SI_NAME (the plugin's prog
// id) and SI_ENABLED.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.plugin.admin.jobserveradmin.IJobServerAdmin;
import com.dranetor.sdk.plugin.admin.jobserveradmin.IJobServerDestination;
import com.dranetor.sdk.plugin.desktop.server.IServer;

import java.util.List;

public class ServerObject extends InfoObject implements IServer {

    public ServerObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public boolean isAlive() {
        return m_bag.getBoolean("SI_SERVER_IS_ALIVE");
    }

    public Object getServerAdmin() {
        return new IJobServerAdmin() {
            public IJobServerDestination[] getDestinations(IInfoStore store) {
                List items = new BagList(m_bag.bag("SI_SERVER_DESTINATIONS"));
                IJobServerDestination[] destinations = new IJobServerDestination[items.size()];
                for (int i = 0; i < destinations.length; i++) {
                    final PropertyBag item = (PropertyBag) items.get(i);
                    destinations[i] = new IJobServerDestination() {
                        public String getName() {
                            return item.getString("SI_NAME");
                        }

                        public boolean isEnabled() {
                            return item.getBoolean("SI_ENABLED");
                        }
                    };
                }
                return destinations;
            }
        };
    }
}
