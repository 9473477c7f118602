// Stand-in (stubs/) for a document engine: it opens stored documents through the session's store and
// keeps them open, each in a server instance of its own and known by its storage token, until closed.
package com.torvevia.rebean.wi;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.HashMap;
import java.util.Map;

class DocumentEngine implements ReportEngine {
    private final ReportEngines m_engines;
    private final IEnterpriseSession m_session;
    private final String m_name;
    private final Map m_documents = new HashMap();
    private int m_instances = 0;

    DocumentEngine(ReportEngines engines, IEnterpriseSession session, String kind) {
        m_engines = engines;
        m_session = session;
        m_name = kind;
    }

    /** The stand-in formats no values, so the locale changes nothing. */
    public void setLocale(String locale) {
    }

    public synchronized String createServerInstance() {
        return m_name + "," + (++m_instances);
    }

    public String createServerInstance(int documentID) {
        return openDocument(documentID).getServerInstance();
    }

    public synchronized DocumentInstance openDocument(int documentID) {
        IInfoObjects found;
        try {
            found = ((IInfoStore) m_session.getService("InfoStore")).query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + documentID);
        } catch (SDKException e) {
            throw new InvalidParameterException(e.getMessage());
        }
        if (found.isEmpty())
            throw new InvalidParameterException("There is no document " + documentID + ".");
        DocumentInstance document = new DocumentInstance(this, (IInfoObject) found.get(0), m_engines.newToken(m_name),
                createServerInstance());
        m_documents.put(document.getStorageToken(), document);
        return document;
    }

    public synchronized DocumentInstance getDocumentFromStorageToken(String token) {
        DocumentInstance document = (DocumentInstance) m_documents.get(token);
        if (document == null)
            throw new InvalidParameterException("No open document has the storage token " + token + ".");
        return document;
    }

    public synchronized boolean isStorageTokenValid(String token) {
        return m_documents.containsKey(token);
    }

    synchronized void close(DocumentInstance document) {
        m_documents.remove(document.getStorageToken());
    }

    synchronized void closeAll() {
        m_documents.clear();
    }
}
