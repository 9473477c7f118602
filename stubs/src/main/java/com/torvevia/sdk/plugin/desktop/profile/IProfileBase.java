// Stand-in (stubs/) for the settings of a profile.
package com.torvevia.sdk.plugin.desktop.profile;

import java.util.List;

public interface IProfileBase {
    /** The IProfileTarget items: the objects and their variables the profile filters. */
    List getProfileTargets();
}
