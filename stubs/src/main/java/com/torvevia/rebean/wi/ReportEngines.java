// Stand-in (stubs/) for the document engines service of a session: one engine of each kind (query
// documents, desktop-client documents), each opening the stored documents of this session's store.
package com.torvevia.rebean.wi;

import com.dranetor.sdk.framework.IEnterpriseSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportEngines {
    private final IEnterpriseSession m_session;
    private final Map m_engines = new HashMap();
    private boolean m_closed = false;
    private int m_tokens = 0;

    public ReportEngines(IEnterpriseSession session) {
        m_session = session;
    }

    /** Closes every open document; the engines open no more. */
    public synchronized void close() {
        for (Iterator it = m_engines.values().iterator(); it.hasNext();)
            ((DocumentEngine) it.next()).closeAll();
        m_closed = true;
    }

    public boolean isClosed() {
        return m_closed;
    }

    /** The kinds of document engine. */
    public static final class ReportEngineType {
        public static final ReportEngineType WI_REPORT_ENGINE = new ReportEngineType("WI");
        public static final ReportEngineType FC_REPORT_ENGINE = new ReportEngineType("FC");

        private final String m_name;

        private ReportEngineType(String name) {
            m_name = name;
        }

        public String toString() {
            return m_name;
        }
    }

    /** The document engine of that kind. */
    public synchronized ReportEngine getService(ReportEngineType type) {
        if (m_closed)
            throw new IllegalStateException("The document engines of this session are closed.");
        DocumentEngine engine = (DocumentEngine) m_engines.get(type);
        if (engine == null)
            m_engines.put(type, engine = new DocumentEngine(this, m_session, type.toString()));
        return engine;
    }

    /** The open document of any engine that the storage token names. */
    public synchronized DocumentInstance getDocumentFromStorageToken(String token) {
        for (Iterator it = m_engines.values().iterator(); it.hasNext();) {
            DocumentEngine engine = (DocumentEngine) it.next();
            if (engine.isStorageTokenValid(token))
                return engine.getDocumentFromStorageToken(token);
        }
        throw new InvalidParameterException("No open document has the storage token " + token + ".");
    }

    /** A storage token no document of this session has had. */
    synchronized String newToken(String engine) {
        return engine + "-" + (++m_tokens);
    }
}
