// Stand-in (stubs/) for a user object.
package com.dranetor.sdk.plugin.desktop.user;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IUser extends IInfoObject, IUserBase {
}
