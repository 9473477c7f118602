// Stand-in (stubs/) for a hyperlink object: its URL is SI_HYPERLINK_STRING.
package com.dranetor.sdk.plugin.desktop.hyperlink;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IHyperlink extends IInfoObject {
    String getHyperlink();
}
