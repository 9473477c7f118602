// Stand-in (stubs/) for the options of the PDF format.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

public interface IPDFFormat extends IPageFormat {
    boolean isCreateBookmarksFromGroupTree() throws SDKException;

    void setCreateBookmarksFromGroupTree(boolean create) throws SDKException;
}
