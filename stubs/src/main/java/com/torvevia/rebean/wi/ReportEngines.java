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
}
