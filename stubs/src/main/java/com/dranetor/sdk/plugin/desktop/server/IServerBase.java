// Stand-in (stubs/) for a server's state and its administration interface.
package com.dranetor.sdk.plugin.desktop.server;

import com.dranetor.sdk.exception.SDKException;

public interface IServerBase {
    boolean isAlive() throws SDKException;

    /** The server's administration interface (a job server's is an IJobServerAdmin). */
    Object getServerAdmin() throws SDKException;
}
