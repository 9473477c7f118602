// Stand-in (stubs/) for the SDK's right ids, named in the plugin configuration (appconfig/Action).
package com.dranetor.sdk.occa.infostore;

public class CeSecurityID {
    public static class Right {
        public static final int VIEW = 3;
        public static final int EDIT = 6;
        public static final int SCHEDULE = 21;
    }
}
