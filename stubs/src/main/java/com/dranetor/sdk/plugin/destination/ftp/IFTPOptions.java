// Stand-in (stubs/) for the options of the FTP destination.
package com.dranetor.sdk.plugin.destination.ftp;

import java.util.List;

public interface IFTPOptions {
    String getServerName();

    List getDestinationFiles();
}
