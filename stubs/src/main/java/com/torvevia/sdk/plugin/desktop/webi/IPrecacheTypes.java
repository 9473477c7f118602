// Stand-in (stubs/) for the formats a query document's instance is precached in.
package com.torvevia.sdk.plugin.desktop.webi;

public interface IPrecacheTypes {
    /** IPrecacheType items. */
    Object[] toArray();

    void clear();

    /** Adds the output type (0 HTML, 1 PDF, 2 Excel) with no locale yet. */
    IPrecacheType add(int outputType);
}
