// Stand-in (stubs/): the destination plugin of kind Ftp.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class FtpObject extends DestinationPluginObject {

    public FtpObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }
}
