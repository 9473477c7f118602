// Stand-in (stubs/): one destination of a schedule or of a send, kept in a bag: SI_PROGID (the
// destination plugin, "" the default location), SI_DEST_SCHEDULEOPTIONS (empty: the plugin's
// defaults) and SI_DELIVER_PER_USER.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IDestinations;
import com.dranetor.sdk.properties.IProperties;

class Destination extends BagList.BagView implements IDestination {

    Destination(PropertyBag bag) {
        super(bag);
    }

    public String getName() {
        return string("SI_PROGID");
    }

    public void setName(String plugin) {
        m_bag.setProperty("SI_PROGID", plugin);
    }

    public IProperties properties() {
        return m_bag;
    }

    /** The options given to this destination (an empty bag: the plugin's defaults). */
    PropertyBag options() {
        return m_bag.bag("SI_DEST_SCHEDULEOPTIONS");
    }

    /** Whether it holds no options of its own. */
    public boolean isSystemDefaultOptionsUsed() {
        return options().isEmpty();
    }

    public void clear() {
        m_bag.setProperty("SI_DEST_SCHEDULEOPTIONS", new PropertyBag());
    }

    public void setFromPlugin(IDestinationPlugin plugin) {
        m_bag.setProperty("SI_DEST_SCHEDULEOPTIONS", ((DestinationPluginObject) plugin).options().copy());
    }

    public void copyToPlugin(IDestinationPlugin plugin) {
        ((DestinationPluginObject) plugin).bag().setProperty("SI_DEST_SCHEDULEOPTIONS", options().copy());
    }

    public boolean isDeliverPerUser() {
        return m_bag.getBoolean("SI_DELIVER_PER_USER");
    }

    public void setDeliverPerUser(boolean deliverPerUser) {
        m_bag.setProperty("SI_DELIVER_PER_USER", deliverPerUser);
    }

    /** The destinations of a schedule, with SI_CLEANUP. */
    static class List extends BagList implements IDestinations {
        List(PropertyBag bag) {
            super(bag);
        }

        protected Object view(Object stored) {
            return new Destination((PropertyBag) stored);
        }

        public IDestination add(String plugin) {
            PropertyBag destination = new PropertyBag();
            destination.setProperty("SI_PROGID", plugin);
            destination.setProperty("SI_DEST_SCHEDULEOPTIONS", new PropertyBag());
            return (IDestination) addBag(destination);
        }

        public boolean isCleanup() {
            return m_bag.getBoolean("SI_CLEANUP");
        }

        public void setCleanup(boolean cleanup) {
            m_bag.setProperty("SI_CLEANUP", cleanup);
        }
    }
}
