// Stand-in (stubs/) for the connection layer's errors, the cause of an SDKException when a server
// cannot be reached.
package com.dranetor.enterprise.ocaframework;

public class OCAFrameworkException extends Exception {
    public OCAFrameworkException(String message) {
        super(message);
    }

    public static class AllServersDown extends OCAFrameworkException {
        public AllServersDown(String server) {
            super("All servers of " + server + " are down.");
        }
    }

    public static class NotFoundInDirectory extends OCAFrameworkException {
        public NotFoundInDirectory(String server) {
            super("Server " + server + " not found or server may be down.");
        }
    }
}
