// Stand-in (stubs/): a presentation file object, its file sent as application/vnd.ms-powerpoint.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class PowerpointObject extends ContentObject {

    public PowerpointObject(InfoStore store, PropertyBag bag) {
        super(store, bag, "application/vnd.ms-powerpoint");
    }
}
