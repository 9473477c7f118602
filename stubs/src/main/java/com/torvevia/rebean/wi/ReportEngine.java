// Stand-in (stubs/) for a document engine of the engines service.
package com.torvevia.rebean.wi;

import com.dranetor.sdk.exception.SDKException;

public interface ReportEngine {
    void setLocale(String locale);

    /** Opens the stored document of that id. */
    DocumentInstance openDocument(int id) throws SDKException;
}
