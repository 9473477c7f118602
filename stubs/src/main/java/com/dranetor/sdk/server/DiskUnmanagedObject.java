// Stand-in (stubs/): the destination plugin of kind DiskUnmanaged.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class DiskUnmanagedObject extends DestinationPluginObject {

    public DiskUnmanagedObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }
}
