// Stand-in (stubs/): a rich text file object, its file sent as application/rtf.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class RtfObject extends ContentObject {

    public RtfObject(InfoStore store, PropertyBag bag) {
        super(store, bag, "application/rtf");
    }
}
