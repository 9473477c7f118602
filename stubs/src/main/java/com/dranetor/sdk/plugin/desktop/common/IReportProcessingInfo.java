// Stand-in (stubs/) for the processing settings of a report (its SI_PROCESSINFO): filters, format,
// printer, database logons, parameters and alerts.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.ISDKList;

import java.util.List;

public interface IReportProcessingInfo {
    /** The alerts the report defines. */
    List getReportAlerts() throws SDKException;

    String getRecordFormula() throws SDKException;

    void setRecordFormula(String formula);

    String getGroupFormula() throws SDKException;

    void setGroupFormula(String formula);

    IReportFormatOptions getReportFormatOptions();

    IReportPrinterOptions getReportPrinterOptions();

    boolean isLogonNeeded() throws SDKException;

    /** The database logons, each an IReportLogon. */
    ISDKList getReportLogons() throws SDKException;

    /** The parameters, each an IReportParameter. */
    ISDKList getReportParameters() throws SDKException;

    /** The parameters of one dynamic cascading prompt group. */
    List getPromptGroupMembers(String groupID) throws SDKException;
}
