// Stand-in (stubs/) for the processing settings of a report.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

import java.util.List;

public interface IReportProcessingInfo {
    /** The alerts the report defines. */
    List getReportAlerts() throws SDKException;

    /** IReportParameter items. */
    List getReportParameters() throws SDKException;
}
