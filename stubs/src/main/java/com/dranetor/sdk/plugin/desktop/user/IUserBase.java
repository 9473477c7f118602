// Stand-in (stubs/) for a user object's own settings.
package com.dranetor.sdk.plugin.desktop.user;

import com.dranetor.sdk.exception.SDKException;

import java.util.Set;

public interface IUserBase {
    /** The ids of the groups the user belongs to. */
    Set getGroups();

    /** PropertyNotFound when the user has no such profile string. */
    String getProfileString(String name) throws SDKException;

    void setProfileString(String name, String value);
}
