// Stand-in (stubs/) for the dashboard application's server configuration: the server login it
// keeps. setUser and putPassword change the pending login; write keeps it.
package com.torvevia.serverconfig;

public class BOServerConfig {
    private static String s_user = "";
    private static String s_password = "";
    private static String s_pendingUser = "";
    private static String s_pendingPassword = "";

    public static synchronized String getUser() {
        return s_user;
    }

    public static synchronized String getPassword() {
        return s_password;
    }

    public static synchronized void setUser(String user) {
        s_pendingUser = user;
    }

    public static synchronized void putPassword(String password) {
        s_pendingPassword = password;
    }

    public static synchronized void write() {
        s_user = s_pendingUser;
        s_password = s_pendingPassword;
    }
}
