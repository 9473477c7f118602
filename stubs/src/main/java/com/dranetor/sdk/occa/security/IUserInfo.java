// Stand-in (stubs/) for the logged-on user's account as the session sees it.
package com.dranetor.sdk.occa.security;

import com.dranetor.sdk.exception.SDKException;

import java.util.Locale;
import java.util.TimeZone;

public interface IUserInfo {
    int getUserID() throws SDKException;

    String getUserName() throws SDKException;

    String getAuthenMethod() throws SDKException;

    /** The id of the user's own object of a kind (FavoritesFolder, Inbox, PersonalCategory). */
    int getPersonalObjectID(String kind) throws SDKException;

    /** Days until the password expires: 0 once it has expired, -1 when it never does. */
    int getPasswordExpiry() throws SDKException;

    void setPassword(String oldPassword, String newPassword) throws SDKException;

    void setSecondaryCredentialEx(String name, String value) throws SDKException;

    String getProfileString(String name) throws SDKException;

    void setProfileString(String name, String value) throws SDKException;

    TimeZone getTimeZone() throws SDKException;

    void setTimeZone(TimeZone zone) throws SDKException;

    Locale getLocale() throws SDKException;

    void setLocale(Locale locale) throws SDKException;

    boolean isUserDefaultLocale() throws SDKException;

    void setUserDefaultLocale() throws SDKException;
}
