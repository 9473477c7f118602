// Stand-in (stubs/) for the processing settings of a desktop-client document with the formats its output
// is pre-cached in.
package com.torvevia.sdk.plugin.desktop.fullclient;

public interface IFullClientBase extends IFullClientProcessingInfo {
    boolean isPreCacheXLSEnabled();

    void setPreCacheXLSEnabled(boolean enabled);

    boolean isPreCacheHTMLEnabled();

    void setPreCacheHTMLEnabled(boolean enabled);

    boolean isPreCachePDFEnabled();

    void setPreCachePDFEnabled(boolean enabled);
}
