// Stand-in (stubs/) for the web framework's constants.
package com.dranetor.webapp;

public class CEConstants {
    /** The CMS logged on to when the configuration names none: the server stand-in. */
    public static final String DEFAULT_APS = "localhost";
}
