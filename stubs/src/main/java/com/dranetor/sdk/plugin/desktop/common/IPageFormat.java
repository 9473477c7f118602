// Stand-in (stubs/) for the page range of a paged output format.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

public interface IPageFormat {
    boolean isAllPagesExported() throws SDKException;

    void setAllPageExported(boolean all) throws SDKException;

    int getStartPageNumber() throws SDKException;

    void setStartPageNumber(int page) throws SDKException;

    int getEndPageNumber() throws SDKException;

    void setEndPageNumber(int page) throws SDKException;
}
