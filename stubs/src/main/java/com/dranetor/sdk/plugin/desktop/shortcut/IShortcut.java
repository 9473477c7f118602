// Stand-in (stubs/) for a shortcut: an object that points at another one (SI_ALIAS_TARGETID).
package com.dranetor.sdk.plugin.desktop.shortcut;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IShortcut extends IInfoObject {
    int getTargetID();
}
