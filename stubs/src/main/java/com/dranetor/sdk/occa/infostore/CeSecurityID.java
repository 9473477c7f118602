// Stand-in (stubs/) for the SDK's right ids, named in the plugin configuration (appconfig/Action).
// A right ORed with OWNER is held on the user's own objects.
package com.dranetor.sdk.occa.infostore;

public class CeSecurityID {
    public static class Right {
        public static final int OWNER = 0x20000000;
        public static final int ADD = 1;
        public static final int DELETE = 2;
        public static final int VIEW = 3;
        public static final int EDIT = 6;
        public static final int SCHEDULE = 21;
    }
}
