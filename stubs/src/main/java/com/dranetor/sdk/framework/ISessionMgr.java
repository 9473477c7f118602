// Stand-in (stubs/) for the SDK's session manager: the ways to log on.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

public interface ISessionMgr {
    IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException;

    IEnterpriseSession logon(ITrustedPrincipal principal) throws SDKException;

    IEnterpriseSession logon(GSSCredential credential, GSSManager manager, String cms, String authentication) throws SDKException;

    IEnterpriseSession logonWithToken(String token) throws SDKException;

    ITrustedPrincipal createTrustedPrincipal(String user, String cms) throws SDKException;

    ITrustedPrincipal createTrustedPrincipal(String user, String cms, String sharedSecret) throws SDKException;
}
