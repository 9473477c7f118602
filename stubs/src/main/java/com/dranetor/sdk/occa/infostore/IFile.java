// Stand-in (stubs/) for one file of an object.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;

public interface IFile {
    String getName();

    long getSize();

    void commit() throws SDKException;
}
