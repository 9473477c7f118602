// Stand-in (stubs/) for an object whose file can be sent as it is, with its MIME type.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.io.OutputStream;

public interface IContent {
    String getMimeType();

    void writeContent(OutputStream out) throws SDKException, IOException;

    /** The processing settings of the plugin (e.g. "Webi") this file was exported from. */
    Object getPluginProcessingInterface(String plugin) throws SDKException;
}
