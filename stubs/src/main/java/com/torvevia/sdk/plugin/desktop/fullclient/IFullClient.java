// Stand-in (stubs/) for a desktop-client document; its processing settings are the object's.
package com.torvevia.sdk.plugin.desktop.fullclient;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IFullClient extends IInfoObject {
}
