// Stand-in (stubs/): the destination plugin of kind Smtp.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class SmtpObject extends DestinationPluginObject {

    public SmtpObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }
}
