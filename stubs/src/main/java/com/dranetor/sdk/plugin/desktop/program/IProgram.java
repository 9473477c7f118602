// Stand-in (stubs/) for a program object: what its run wrote, with the MIME type of that output.
package com.dranetor.sdk.plugin.desktop.program;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.io.IOException;
import java.io.OutputStream;

public interface IProgram extends IInfoObject {
    String getResultMIMEType() throws SDKException;

    void writeResult(OutputStream out) throws SDKException, IOException;
}
