// Stand-in (stubs/) for a destination plugin object (below id 29): its options for one schedule.
package com.dranetor.sdk.occa.infostore;

public interface IDestinationPlugin extends IInfoObject {
    /** The plugin's options interface (IDiskUnmanagedOptions, IFTPOptions, ISMTPOptions, IManagedOptions). */
    Object getScheduleOptions();
}
