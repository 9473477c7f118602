// Stand-in (stubs/) for a user group.
package com.dranetor.sdk.plugin.desktop.usergroup;

import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.util.Set;

public interface IUserGroup extends IInfoObject {
    /** The ids of the member users. */
    Set getUsers();

    /** The ids of the member groups. */
    Set getSubGroups();
}
