// Stand-in (stubs/) for a logged-on session with the server.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.occa.security.IUserInfo;
import com.dranetor.sdk.properties.IProperties;

public interface IEnterpriseSession {
    Object getService(String name) throws SDKException;

    Object getService(String server, String name) throws SDKException;

    IUserInfo getUserInfo() throws SDKException;

    ILogonTokenMgr getLogonTokenMgr() throws SDKException;

    IProperties getSystemInfoProperties() throws SDKException;

    IPluginMgr getPluginManager() throws SDKException;

    String getCMSName();

    void logoff();
}
