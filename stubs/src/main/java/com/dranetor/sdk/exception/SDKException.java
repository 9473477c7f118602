// Stand-in (stubs/) for the SDK's checked exception and the kinds of it that the code throws or
// catches. Messages are plain English in every locale.
package com.dranetor.sdk.exception;

import java.util.Locale;

public class SDKException extends Exception {

    public SDKException(String message) {
        super(message);
    }

    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getMessage(Locale locale) {
        return getMessage();
    }

    public static class NoRight extends SDKException {
        public NoRight(int right) {
            super("You do not have the right (" + right + ") to perform this operation.");
        }
    }

    public static class InvalidArg extends SDKException {
        public InvalidArg() {
            super("An argument has an invalid value.");
        }

        public InvalidArg(String arg) {
            super("An argument has an invalid value: " + arg);
        }
    }

    public static class InvalidObjectID extends SDKException {
        public InvalidObjectID(int id) {
            super("The object with ID " + id + " does not exist or you do not have the right to see it.");
        }
    }

    public static class PropertyNotFound extends SDKException {
        public PropertyNotFound(Object property) {
            super("The property " + property + " was not found.");
        }
    }

    public static class Unexpected extends SDKException {
        public Unexpected(Throwable cause) {
            super("An unexpected error occurred: " + cause, cause);
        }
    }
}
