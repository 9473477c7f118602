// Stand-in (stubs/) for a profile object.
package com.torvevia.sdk.plugin.desktop.profile;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IProfile extends IInfoObject, IProfileBase {
}
