// Stand-in (stubs/): a movie (Flash) object, its file sent as application/x-shockwave-flash.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class FlashObject extends ContentObject {

    public FlashObject(InfoStore store, PropertyBag bag) {
        super(store, bag, "application/x-shockwave-flash");
    }
}
