// Stand-in (stubs/) for a precached format of a query document and the content locales it is made in.
package com.torvevia.sdk.plugin.desktop.webi;

import java.util.List;

public interface IPrecacheType {
    int getOutputType();

    /** The locale ids (Strings). */
    List getLocales();
}
