// Stand-in (stubs/) for a document engine of the engines service.
package com.torvevia.rebean.wi;

import com.dranetor.sdk.exception.SDKException;

public interface ReportEngine {
    void setLocale(String locale);

    /** Opens the stored document of that id. */
    DocumentInstance openDocument(int id) throws SDKException;

    /** A new server instance (an editing session, "engine,instance") with no document. */
    String createServerInstance();

    /** The server instance of the stored document, opened in it. */
    String createServerInstance(int id) throws SDKException;

    DocumentInstance getDocumentFromStorageToken(String token);

    boolean isStorageTokenValid(String token);
}
