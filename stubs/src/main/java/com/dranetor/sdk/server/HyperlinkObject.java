// Stand-in (stubs/): a hyperlink object over its bag; its URL is SI_HYPERLINK_STRING.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.hyperlink.IHyperlink;

public class HyperlinkObject extends DocumentObject implements IHyperlink {

    public HyperlinkObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public String getHyperlink() {
        return m_bag.getString("SI_HYPERLINK_STRING");
    }
}
