// Stand-in (stubs/) for the options of the disk destination: the files to write and the account.
package com.dranetor.sdk.plugin.destination.diskunmanaged;

import com.dranetor.sdk.exception.SDKException;

import java.util.List;

public interface IDiskUnmanagedOptions {
    /** The paths to write, as strings. */
    List getDestinationFiles();

    String getUserName();

    void setUserName(String userName);

    void setPassword(String password);

    boolean isPasswordSet();

    boolean isPasswordNotEmpty() throws SDKException;
}
