// Stand-in (stubs/) for the tag controls' view of the logged-on identity (CrystalIdentity's javadoc
// names its attribute members).
package com.torvevia.tagcontrols.appbindings;

import com.dranetor.sdk.framework.IEnterpriseSession;

public interface IIdentityInfo {
    /** The enterprise session of the identity. */
    IEnterpriseSession getSession();

    Object getAttribute(String name);

    void setAttribute(String name, Object value);
}
