// Stand-in (stubs/): a user object; its profile strings are in its SI_PROFILE_STRINGS bag.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.plugin.desktop.user.IUser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UserObject extends InfoObject implements IUser {

    public UserObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public Set getGroups() {
        Set groups = new HashSet();
        try {
            for (Iterator it = m_store.server().query("SELECT SI_ID, SI_GROUP_MEMBERS FROM CI_SYSTEMOBJECTS WHERE SI_KIND='UserGroup'").iterator(); it.hasNext();) {
                PropertyBag group = (PropertyBag) it.next();
                if (Server.ids(group.getPropertyBag("SI_GROUP_MEMBERS")).contains(Integer.valueOf(getID())))
                    groups.add(Integer.valueOf(group.getInt("SI_ID")));
            }
        } catch (SDKException e) {
            throw new IllegalStateException(e);
        }
        return groups;
    }

    public String getProfileString(String name) throws SDKException {
        return profileString(m_bag, name);
    }

    /** A profile string of a stored user; PropertyNotFound when it has none of that name. */
    static String profileString(PropertyBag user, String name) throws SDKException {
        PropertyBag strings = user.getPropertyBag("SI_PROFILE_STRINGS");
        String value = strings == null ? null : strings.getString(name);
        if (value == null)
            throw new SDKException.PropertyNotFound(name);
        return value;
    }

    public void setProfileString(String name, String value) {
        m_bag.bag("SI_PROFILE_STRINGS").setProperty(name, value);
    }
}
