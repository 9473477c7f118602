// Stand-in (stubs/) for the options of the Excel format.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

public interface IExcelFormat extends IPageFormat {
    boolean isConstColWidthUsed() throws SDKException;

    void setConstColWidthUsed(boolean used) throws SDKException;

    double getConstColWidth() throws SDKException;

    void setConstColWidth(double width) throws SDKException;

    int getBaseAreaType() throws SDKException;

    void setBaseAreaType(int type) throws SDKException;

    short getBaseAreaGroupNum() throws SDKException;

    void setBaseAreaGroupNum(short group) throws SDKException;

    int getExportPageHeaderFooter() throws SDKException;

    void setExportPageHeaderFooter(int option) throws SDKException;

    boolean isPageBreakCreated() throws SDKException;

    void setPageBreakCreated(boolean created) throws SDKException;

    boolean isDateConvertedToString() throws SDKException;

    void setDateConvertedToString(boolean converted) throws SDKException;

    boolean isGridlineShown() throws SDKException;

    void setGridlineShown(boolean shown) throws SDKException;
}
