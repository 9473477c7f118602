// Stand-in (stubs/) for a failure to read a persisted object.
package com.dranetor.webapp.util.persistence;

public class PersistentException extends Exception {
    public PersistentException(Throwable cause) {
        super(cause);
    }
}
