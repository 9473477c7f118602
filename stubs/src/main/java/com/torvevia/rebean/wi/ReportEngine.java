// Stand-in (stubs/) for a document engine of the engines service.
package com.torvevia.rebean.wi;

public interface ReportEngine {
    void setLocale(String locale);
}
