// Stand-in (stubs/): a desktop-client document.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClient;

public class FullClientObject extends DocumentObject implements IFullClient {

    public FullClientObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }
}
