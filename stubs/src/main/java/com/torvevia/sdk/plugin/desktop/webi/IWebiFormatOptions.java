// Stand-in (stubs/) for the output format of a query document's instances (0: the document itself).
package com.torvevia.sdk.plugin.desktop.webi;

public interface IWebiFormatOptions {
    int getFormat();

    void setFormat(int format);
}
