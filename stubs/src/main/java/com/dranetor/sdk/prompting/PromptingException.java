// Stand-in (stubs/) for a failure of the prompting engine.
package com.dranetor.sdk.prompting;

public class PromptingException extends Exception {
    public PromptingException(String message) {
        super(message);
    }
}
