// Stand-in (stubs/) for the web framework's checked exception.
package com.dranetor.webapp.exception;

import com.dranetor.webapp.util.persistence.PersistentException;

public class WebException extends Exception {

    public WebException(String message, Throwable cause) {
        super(message, cause);
    }

    public static WebException map(PersistentException e) {
        return new ConfigurationError(e);
    }

    public static class ConfigurationError extends WebException {
        public ConfigurationError() {
            super("The configuration could not be read.", null);
        }

        public ConfigurationError(Throwable cause) {
            super("The configuration could not be read: " + cause, cause);
        }
    }
}
