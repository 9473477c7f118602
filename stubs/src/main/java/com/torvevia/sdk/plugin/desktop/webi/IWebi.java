// Stand-in (stubs/) for a query document: the universes it queries.
package com.torvevia.sdk.plugin.desktop.webi;

import java.util.Set;

public interface IWebi {
    /** The ids (Integers) of its universes. */
    Set getUniverses();
}
