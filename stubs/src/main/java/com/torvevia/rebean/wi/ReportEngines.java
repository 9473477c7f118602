// Stand-in (stubs/) for the document engines service of a session: the documents its engines opened,
// each in a server instance of its own and found again by its storage token until it is closed.
package com.torvevia.rebean.wi;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.HashMap;
import java.util.Map;

public class ReportEngines {
    private final IEnterpriseSession m_session;
    private final Map m_documents = new HashMap();
    private int m_opened = 0;
    private int m_instances = 0;

    public ReportEngines(IEnterpriseSession session) {
        m_session = session;
    }

    /** Closes the documents its engines opened. */
    public void close() {
        synchronized (m_documents) {
            m_documents.clear();
        }
    }

    /**
     * The kinds of document engine, each with its name in server instance ids and the list of processing
     * settings that holds its prompts.
     */
    public static final class ReportEngineType {
        public static final ReportEngineType WI_REPORT_ENGINE = new ReportEngineType("WI", "SI_WEBI_PROMPTS");
        public static final ReportEngineType FC_REPORT_ENGINE = new ReportEngineType("FC", "SI_FULLCLIENT_PROMPTS");

        final String m_name;
        final String m_prompts;

        private ReportEngineType(String name, String prompts) {
            m_name = name;
            m_prompts = prompts;
        }
    }

    /** The document engine of that kind: it opens the stored documents with their prompts. */
    public ReportEngine getService(final ReportEngineType type) {
        return new ReportEngine() {
            public void setLocale(String locale) {
                // the stand-in's documents are not formatted
            }

            public DocumentInstance openDocument(int id) throws SDKException {
                IInfoObjects found = ((IInfoStore) m_session.getService("InfoStore"))
                        .query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + id);
                if (found.isEmpty())
                    throw new SDKException.InvalidObjectID(id);
                synchronized (m_documents) {
                    String token = "D" + id + "." + ++m_opened;
                    DocumentInstance document = new DocumentInstance(ReportEngines.this, token, (IInfoObject) found.get(0),
                            type.m_prompts, createServerInstance());
                    m_documents.put(token, document);
                    return document;
                }
            }

            public String createServerInstance() {
                synchronized (m_documents) {
                    return type.m_name + "," + ++m_instances;
                }
            }

            public String createServerInstance(int id) throws SDKException {
                return openDocument(id).getServerInstance();
            }

            public DocumentInstance getDocumentFromStorageToken(String token) {
                return ReportEngines.this.getDocumentFromStorageToken(token);
            }

            public boolean isStorageTokenValid(String token) {
                synchronized (m_documents) {
                    return m_documents.containsKey(token);
                }
            }
        };
    }

    /** The open document of that storage token. */
    public DocumentInstance getDocumentFromStorageToken(String token) {
        synchronized (m_documents) {
            DocumentInstance document = (DocumentInstance) m_documents.get(token);
            if (document == null)
                throw new InvalidParameterException("No open document has the storage token " + token + ".");
            return document;
        }
    }

    void closed(String token) {
        synchronized (m_documents) {
            m_documents.remove(token);
        }
    }
}
