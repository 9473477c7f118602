// Stand-in (stubs/) for the Kerberos credential reader. No Kerberos service runs here, so a request
// never carries a credential.
package com.torvevia.sdk.credential;

import javax.servlet.http.HttpServletRequest;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;

public class CredExtractor {

    public CredExtractor(HttpServletRequest request) {
    }

    public GSSCredential GetCredential() throws GSSException {
        throw new GSSException(GSSException.NO_CRED);
    }

    public GSSManager GetManager() {
        return GSSManager.getInstance();
    }
}
