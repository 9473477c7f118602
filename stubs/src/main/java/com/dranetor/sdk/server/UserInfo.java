// Stand-in (stubs/) for the logged-on user's account: reads and writes the stored user object.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.util.conversion.LocaleConversion;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKServerException;
import com.dranetor.sdk.occa.security.IUserInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class UserInfo implements IUserInfo {
    private final EnterpriseSession m_session;

    UserInfo(EnterpriseSession session) {
        m_session = session;
    }

    /** The stored user object. */
    private PropertyBag user() throws SDKException {
        PropertyBag user = m_session.server().find(m_session.userID());
        if (user == null)
            throw new SDKException.InvalidObjectID(m_session.userID());
        return user;
    }

    public int getUserID() throws SDKException {
        return m_session.userID();
    }

    public String getUserName() throws SDKException {
        return user().getString("SI_NAME");
    }

    public String getAuthenMethod() throws SDKException {
        return m_session.authMethod();
    }

    public int getPersonalObjectID(String kind) throws SDKException {
        List found = m_session.server().query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_KIND='" + kind
                + "' AND SI_OWNERID=" + m_session.userID());
        for (Iterator it = found.iterator(); it.hasNext();)
            return ((PropertyBag) it.next()).getInt("SI_ID");
        throw new SDKException.InvalidArg(kind);
    }

    public int getPasswordExpiry() throws SDKException {
        Object days = user().getValue("SI_PASSWORDEXPIRY");
        return days == null ? -1 : ((Number) days).intValue();
    }

    public void setPassword(String oldPassword, String newPassword) throws SDKException {
        Server server = m_session.server();
        if (!server.checkPassword(m_session.userID(), oldPassword))
            throw new SDKServerException(10501, "The old password is not correct.");
        if (newPassword == null || newPassword.length() == 0 || newPassword.equals(oldPassword))
            throw new SDKServerException(10502, "The new password must not be empty or the same as the old one.");
        server.setPassword(m_session.userID(), newPassword);
        PropertyBag user = user().copy();
        user.remove("SI_PASSWORDEXPIRY");
        server.store(user);
    }

    public void setSecondaryCredentialEx(String name, String value) throws SDKException {
        m_session.server();
    }

    public String getProfileString(String name) throws SDKException {
        return UserObject.profileString(user(), name);
    }

    public void setProfileString(String name, String value) throws SDKException {
        PropertyBag user = user().copy();
        user.bag("SI_PROFILE_STRINGS").setProperty(name, value);
        m_session.server().store(user);
    }

    public TimeZone getTimeZone() throws SDKException {
        String zone = user().getString("SI_TIMEZONE");
        if (zone == null)
            throw new SDKException.PropertyNotFound("SI_TIMEZONE");
        return TimeZone.getTimeZone(zone);
    }

    public void setTimeZone(TimeZone zone) throws SDKException {
        set("SI_TIMEZONE", zone.getID());
    }

    public Locale getLocale() throws SDKException {
        String locale = user().getString("SI_LOCALE");
        if (locale == null)
            throw new SDKException.PropertyNotFound("SI_LOCALE");
        return LocaleConversion.convertToLocale(locale);
    }

    public void setLocale(Locale locale) throws SDKException {
        set("SI_LOCALE", locale.toString());
    }

    public boolean isUserDefaultLocale() throws SDKException {
        return user().getString("SI_LOCALE") == null;
    }

    public void setUserDefaultLocale() throws SDKException {
        set("SI_LOCALE", null);
    }

    private void set(String property, String value) throws SDKException {
        PropertyBag user = user().copy();
        if (value == null)
            user.remove(property);
        else
            user.setProperty(property, value);
        m_session.server().store(user);
    }
}
