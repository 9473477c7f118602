// Stand-in (stubs/) for a document engine of the engines service.
package com.torvevia.rebean.wi;

public interface ReportEngine {
    void setLocale(String locale);

    /** A new server instance (an editing session, "engine,instance") with no document. */
    String createServerInstance();

    /** The server instance of the stored document, opened in it. */
    String createServerInstance(int documentID);

    /** Opens the stored document. */
    DocumentInstance openDocument(int documentID);

    DocumentInstance getDocumentFromStorageToken(String token);

    boolean isStorageTokenValid(String token);
}
