// Stand-in (stubs/) for the output format of a desktop-client document (5: an HTML stream).
package com.torvevia.sdk.plugin.desktop.fullclient;

public interface IFullClientFormatOptions {
    int getFormat();

    void setFormat(int format);
}
