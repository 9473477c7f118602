// Stand-in (stubs/) for the options of the Excel data-only format.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

public interface IExcelDataOnlyFormat {
    boolean isConstColWidthUsed() throws SDKException;

    void setConstColWidthUsed(boolean used) throws SDKException;

    double getConstColWidth() throws SDKException;

    void setConstColWidth(double width) throws SDKException;

    int getBaseAreaType() throws SDKException;

    void setBaseAreaType(int type) throws SDKException;

    short getBaseAreaGroupNum() throws SDKException;

    void setBaseAreaGroupNum(short group) throws SDKException;

    boolean isPageHeaderExported() throws SDKException;

    void setPageHeaderExported(boolean exported) throws SDKException;

    boolean isPageHeaderSimplified() throws SDKException;

    void setPageHeaderSimplified(boolean simplified) throws SDKException;

    boolean isShowGroupOutlines() throws SDKException;

    void setShowGroupOutlines(boolean show) throws SDKException;

    boolean isWorksheetFuncUsed() throws SDKException;

    void setWorksheetFuncUsed(boolean used) throws SDKException;

    boolean isRelativeObjPositionMaintained() throws SDKException;

    void setRelativeObjPositionMaintained(boolean maintained) throws SDKException;

    boolean isFormatUsed() throws SDKException;

    void setFormatUsed(boolean used) throws SDKException;

    boolean isColAlignmentMaintained() throws SDKException;

    void setColAlignmentMaintained(boolean maintained) throws SDKException;

    boolean isImageExported() throws SDKException;

    void setImageExported(boolean exported) throws SDKException;
}
