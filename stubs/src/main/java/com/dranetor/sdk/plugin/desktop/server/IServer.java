// Stand-in (stubs/) for a server object (kind Server).
package com.dranetor.sdk.plugin.desktop.server;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IServer extends IInfoObject, IServerBase {
}
