// Stand-in (stubs/) for the SDK's entry point: the session manager of the in-JVM server stand-in.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.server.SessionMgr;

public class CrystalEnterprise {
    private static final ISessionMgr SESSION_MGR = new SessionMgr();

    public static ISessionMgr getSessionMgr() {
        return SESSION_MGR;
    }
}
