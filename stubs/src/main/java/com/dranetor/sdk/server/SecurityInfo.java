// Stand-in (stubs/): the rights of a session's user on one object, answered by the server.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.ISecurityInfo;

class SecurityInfo implements ISecurityInfo {
    private final InfoStore m_store;
    private final PropertyBag m_object;

    SecurityInfo(InfoStore store, PropertyBag object) {
        m_store = store;
        m_object = object;
    }

    public boolean checkRight(int right) throws SDKException {
        return m_store.server().hasRight(m_store.userID(), m_object, right);
    }

    public boolean[] checkRights(int[] rights) throws SDKException {
        boolean[] held = new boolean[rights.length];
        for (int i = 0; i < rights.length; i++)
            held[i] = checkRight(rights[i]);
        return held;
    }

    public boolean[] checkRights(int[] rights, boolean cache) throws SDKException {
        return checkRights(rights);
    }

    public boolean checkCustomRight(int right, String kind) throws SDKException {
        return checkRight(right);
    }

    public boolean[] checkCustomRights(int[] rights, String[] kinds, boolean cache) throws SDKException {
        return checkRights(rights);
    }
}
