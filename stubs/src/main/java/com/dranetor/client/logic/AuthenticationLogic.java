// Stand-in (stubs/) for the client logic that lists the ways to log on: the server stand-in offers
// Enterprise authentication only.
package com.dranetor.client.logic;

public class AuthenticationLogic implements IAuthenticationLogic {
    private static final AuthenticationLogic INSTANCE = new AuthenticationLogic();

    public static IAuthenticationLogic getInstance() {
        return INSTANCE;
    }

    public AuthType[] getAuthList() {
        return new AuthType[] {new AuthType("secEnterprise", "Enterprise")};
    }

    public static class AuthType {
        private final String m_progId;
        private final String m_name;

        public AuthType(String progId, String name) {
            m_progId = progId;
            m_name = name;
        }

        public String getProgId() {
            return m_progId;
        }

        public String getName() {
            return m_name;
        }
    }
}
