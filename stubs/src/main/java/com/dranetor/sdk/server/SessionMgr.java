// Stand-in (stubs/) for the SDK's session manager. Enterprise logon checks the seed users'
// passwords; a token logs its user on again; other authentication kinds are refused.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.enterprise.ocaframework.OCAFrameworkException;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKServerException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.ISessionMgr;
import com.dranetor.sdk.framework.ITrustedPrincipal;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

public class SessionMgr implements ISessionMgr {

    public IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException {
        Server server = connect(cms);
        if (!"secEnterprise".equals(authentication))
            throw new SDKServerException(10500, "The authentication " + authentication + " is not available on this server.");
        PropertyBag account = server.findUser(user == null || user.length() == 0 ? "Guest" : user);
        if (account == null || !server.checkPassword(account.getInt("SI_ID"), password))
            throw new SDKServerException(10500, "Enterprise authentication could not log you on. Please make sure your logon information is correct.");
        return new EnterpriseSession(server, account.getInt("SI_ID"), authentication);
    }

    public IEnterpriseSession logon(ITrustedPrincipal principal) throws SDKException {
        throw new SDKServerException(10500, "Trusted authentication is not enabled on this server.");
    }

    public IEnterpriseSession logon(GSSCredential credential, GSSManager manager, String cms, String authentication) throws SDKException {
        throw new SDKServerException(10500, "The authentication " + authentication + " is not available on this server.");
    }

    public IEnterpriseSession logonWithToken(String token) throws SDKException {
        Server server = Server.get();
        int userID = server.useToken(token);
        return new EnterpriseSession(server, userID, "secEnterprise");
    }

    public ITrustedPrincipal createTrustedPrincipal(String user, String cms) throws SDKException {
        return new ITrustedPrincipal() {
        };
    }

    public ITrustedPrincipal createTrustedPrincipal(String user, String cms, String sharedSecret) throws SDKException {
        return createTrustedPrincipal(user, cms);
    }

    /** The server of that name; any other name is not found. */
    private static Server connect(String cms) throws SDKException {
        Server server = Server.get();
        if (cms == null || !cms.trim().equalsIgnoreCase(server.getName()))
            throw new SDKException("Server " + cms + " not found or server may be down.", new OCAFrameworkException.NotFoundInDirectory(cms));
        return server;
    }
}
