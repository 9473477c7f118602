// Stand-in (stubs/) for a failure to hand parameters to or from the prompting engine.
package com.dranetor.sdk.prompting.report;

public class UtilException extends Exception {
    public UtilException(String message) {
        super(message);
    }
}
