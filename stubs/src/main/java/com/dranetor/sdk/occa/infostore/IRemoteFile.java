// Stand-in (stubs/) for a file held by the server that can be fetched.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;

public interface IRemoteFile {
    /** Copies the file's bytes into the buffer; returns how many were copied. */
    int download(byte[] buffer) throws SDKException;
}
