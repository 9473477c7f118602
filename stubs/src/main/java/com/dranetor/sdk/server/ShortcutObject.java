// Stand-in (stubs/): a shortcut object over its bag.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.shortcut.IShortcut;

public class ShortcutObject extends InfoObject implements IShortcut {

    public ShortcutObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public int getTargetID() {
        return m_bag.getInt("SI_ALIAS_TARGETID");
    }
}
