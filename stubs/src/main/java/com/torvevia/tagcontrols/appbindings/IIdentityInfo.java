// Stand-in (stubs/) for the tag controls' view of the logged-on identity.
package com.torvevia.tagcontrols.appbindings;

import com.dranetor.sdk.framework.IEnterpriseSession;

public interface IIdentityInfo {
    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    /** The enterprise session of the identity. */
    IEnterpriseSession getSession();
}
