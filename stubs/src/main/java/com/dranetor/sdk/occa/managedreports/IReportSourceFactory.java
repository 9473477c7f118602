// Stand-in (stubs/) for the report service (session service "PSReportFactory") that opens reports.
package com.dranetor.sdk.occa.managedreports;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;

import java.util.Locale;

public interface IReportSourceFactory {
    IReportSource openReportSource(IInfoObject report, Locale locale) throws SDKException;

    IReportSource openReportSource(int reportID, Locale locale) throws SDKException;
}
