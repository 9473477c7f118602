// Stand-in (stubs/) for the token manager of a session: tokens log the same user on again.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

public interface ILogonTokenMgr {
    String createLogonToken(String clientHost, int validMinutes, int validLogons) throws SDKException;

    String createWCAToken(String clientHost, int validMinutes, int validLogons) throws SDKException;

    void releaseToken(String token) throws SDKException;
}
