// Stand-in (stubs/): a word processor file object, its file sent as application/msword.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class WordObject extends ContentObject {

    public WordObject(InfoStore store, PropertyBag bag) {
        super(store, bag, "application/msword");
    }
}
