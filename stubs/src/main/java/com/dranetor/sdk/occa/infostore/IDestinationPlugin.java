// Stand-in (stubs/) for a destination plugin and its options.
package com.dranetor.sdk.occa.infostore;

public interface IDestinationPlugin {
    /** The plugin's options (ISMTPOptions, IFTPOptions, ...), or null for its defaults. */
    Object getScheduleOptions();
}
