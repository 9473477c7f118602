// Stand-in (stubs/) for the client logic that lists the ways to log on.
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;

public interface IAuthenticationLogic {
    AuthenticationLogic.AuthType[] getAuthList() throws SDKException;
}
