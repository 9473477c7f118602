// Stand-in (stubs/) for a session with the server stand-in: the user it logged on, its services and
// its tokens. After logoff every call fails.
package com.dranetor.sdk.server;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKServerException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.ILogonTokenMgr;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.occa.security.IUserInfo;
import com.dranetor.sdk.occamgr.internal.IDisposable;
import com.dranetor.sdk.properties.IProperties;

import java.util.HashMap;
import java.util.Map;

public class EnterpriseSession implements IEnterpriseSession, IDisposable {

    /** Service name -> the stand-in class that serves it, made with this session. */
    private static final Map SERVICES = new HashMap();
    static {
        SERVICES.put("ReportEngines", "com.torvevia.rebean.wi.ReportEngines");
        SERVICES.put("PSReportFactory", "com.dranetor.sdk.server.ReportSourceFactory");
        SERVICES.put("SearchService", "com.dranetor.sdk.server.SearchService");
    }

    private final Server m_server;
    private final int m_userID;
    private final String m_authMethod;
    private final Map m_services = new HashMap();
    private boolean m_loggedOff = false;

    EnterpriseSession(Server server, int userID, String authMethod) {
        m_server = server;
        m_userID = userID;
        m_authMethod = authMethod;
    }

    Server server() throws SDKException {
        if (m_loggedOff)
            throw new SDKServerException(10510, "The session has been logged off.");
        return m_server;
    }

    int userID() {
        return m_userID;
    }

    String authMethod() {
        return m_authMethod;
    }

    public synchronized Object getService(String name) throws SDKException {
        server();
        Object service = m_services.get(name);
        if (service == null) {
            if ("InfoStore".equals(name)) {
                service = new InfoStore(this);
            } else {
                String className = (String) SERVICES.get(name);
                if (className == null)
                    throw new SDKServerException(10520, "The service " + name + " is not available.");
                try {
                    service = Class.forName(className).getConstructor(new Class[] {IEnterpriseSession.class})
                            .newInstance(new Object[] {this});
                } catch (Exception e) {
                    throw new SDKException.Unexpected(e);
                }
            }
            m_services.put(name, service);
        }
        return service;
    }

    public Object getService(String server, String name) throws SDKException {
        return getService(name);
    }

    public IUserInfo getUserInfo() throws SDKException {
        return new UserInfo(this);
    }

    public ILogonTokenMgr getLogonTokenMgr() throws SDKException {
        server();
        return new ILogonTokenMgr() {
            public String createLogonToken(String clientHost, int validMinutes, int validLogons) throws SDKException {
                return server().createToken(m_userID, validMinutes, validLogons);
            }

            public String createWCAToken(String clientHost, int validMinutes, int validLogons) throws SDKException {
                return server().createToken(m_userID, validMinutes, validLogons);
            }

            public void releaseToken(String token) throws SDKException {
                m_server.releaseToken(token);
            }
        };
    }

    public IProperties getSystemInfoProperties() throws SDKException {
        return server().getSystemInfo().copy();
    }

    public IPluginMgr getPluginManager() throws SDKException {
        return ((InfoStore) getService("InfoStore")).getPluginMgr();
    }

    public String getCMSName() {
        return m_server.getName();
    }

    public void logoff() {
        m_loggedOff = true;
        m_services.clear();
    }

    /** A session left in an ended web session is logged off. */
    public void dispose(boolean distributable) {
        logoff();
    }

    public boolean isDisposed() {
        return m_loggedOff;
    }

    public int getOrder() {
        return 0;
    }
}
