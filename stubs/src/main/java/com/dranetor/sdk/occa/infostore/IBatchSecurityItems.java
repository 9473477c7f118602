// Stand-in (stubs/) for a batch of rights to fetch together.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;

public interface IBatchSecurityItems {
    void add(int objectID, int right, String kind);

    void add(int objectID, int right);

    int size();

    void fetch() throws SDKException;
}
