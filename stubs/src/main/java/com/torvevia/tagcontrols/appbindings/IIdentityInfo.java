// Stand-in (stubs/) for the tag controls' view of the logged-on identity.
package com.torvevia.tagcontrols.appbindings;

public interface IIdentityInfo {
    Object getAttribute(String name);

    void setAttribute(String name, Object value);
}
