// Stand-in (stubs/) for a desktop-client document or instance.
package com.torvevia.sdk.plugin.desktop.fullclient;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IFullClient extends IInfoObject {
    IFullClientFormatOptions getFullClientFormatOptions();
}
