// Stand-in (stubs/): the destination plugin of kind Managed.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class ManagedObject extends DestinationPluginObject {

    public ManagedObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }
}
