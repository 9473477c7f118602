// Stand-in (stubs/) for the options of the FTP destination: host, port, account and the files.
package com.dranetor.sdk.plugin.destination.ftp;

import com.dranetor.sdk.exception.SDKException;

import java.util.List;

public interface IFTPOptions {
    String getServerName();

    void setServerName(String host);

    int getPort();

    void setPort(int port);

    String getUserName();

    void setUserName(String userName);

    String getAccount();

    void setAccount(String account);

    void setPassword(String password);

    boolean isPasswordSet();

    boolean isPasswordNotEmpty() throws SDKException;

    /** The paths to write, as strings. */
    List getDestinationFiles();
}
