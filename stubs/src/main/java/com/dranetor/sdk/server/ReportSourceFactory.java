// Stand-in (stubs/) for the report service of a session (service "PSReportFactory"): it opens a
// stored report, whose prompting is done by the plain prompting engine.
package com.dranetor.sdk.server;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.managedreports.IReportSourceFactory;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.prompting.PromptEngine;

import java.util.Locale;

public class ReportSourceFactory implements IReportSourceFactory {
    private final EnterpriseSession m_session;

    public ReportSourceFactory(IEnterpriseSession session) {
        m_session = (EnterpriseSession) session;
    }

    /** The report as the caller holds it (it may not be stored yet). */
    public IReportSource openReportSource(IInfoObject report, Locale locale) {
        return new PromptEngine();
    }

    public IReportSource openReportSource(int reportID, Locale locale) throws SDKException {
        if (m_session.server().find(reportID) == null)
            throw new SDKException.InvalidObjectID(reportID);
        return new PromptEngine();
    }
}
