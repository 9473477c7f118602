// Stand-in (stubs/) for the destinations of a schedule, each named by its destination plugin.
package com.dranetor.sdk.occa.infostore;

import java.util.List;

public interface IDestinations extends List {
    /** A new destination of the plugin with this prog id ("" the default location). */
    IDestination add(String plugin);

    /** Whether the output at the destinations is removed with the instance. */
    boolean isCleanup();

    void setCleanup(boolean cleanup);
}
