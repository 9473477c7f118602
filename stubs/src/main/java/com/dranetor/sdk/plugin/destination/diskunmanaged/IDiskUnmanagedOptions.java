// Stand-in (stubs/) for the options of the unmanaged disk destination.
package com.dranetor.sdk.plugin.destination.diskunmanaged;

import java.util.List;

public interface IDiskUnmanagedOptions {
    List getDestinationFiles();
}
