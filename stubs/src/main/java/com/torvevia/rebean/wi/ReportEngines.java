// Stand-in (stubs/) for the document engines service of a session.
package com.torvevia.rebean.wi;

import com.dranetor.sdk.framework.IEnterpriseSession;

public class ReportEngines {
    private final IEnterpriseSession m_session;
    private boolean m_closed = false;

    public ReportEngines(IEnterpriseSession session) {
        m_session = session;
    }

    public void close() {
        m_closed = true;
    }

    public boolean isClosed() {
        return m_closed;
    }

    /** The kinds of document engine. */
    public static final class ReportEngineType {
        public static final ReportEngineType WI_REPORT_ENGINE = new ReportEngineType();
        public static final ReportEngineType FC_REPORT_ENGINE = new ReportEngineType();

        private ReportEngineType() {
        }
    }

    /** The document engine of that kind: the server stand-in runs none. */
    public ReportEngine getService(ReportEngineType type) {
        throw new IllegalStateException("The server stand-in runs no document engine.");
    }
}
