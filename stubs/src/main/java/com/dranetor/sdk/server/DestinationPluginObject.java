// Stand-in (stubs/): a destination plugin object (below id 29, named by its prog id), whose
// SI_DEST_SCHEDULEOPTIONS bag holds its options: the defaults, or those being set for a schedule.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;

public class DestinationPluginObject extends InfoObject implements IDestinationPlugin {

    public DestinationPluginObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    PropertyBag options() {
        return m_bag.bag("SI_DEST_SCHEDULEOPTIONS");
    }

    public Object getScheduleOptions() {
        return DestinationOptions.of(getKind(), options());
    }
}
