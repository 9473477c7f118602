// Stand-in (stubs/): a text file object, its file sent as text/plain.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class TxtObject extends ContentObject {

    public TxtObject(InfoStore store, PropertyBag bag) {
        super(store, bag, "text/plain");
    }
}
