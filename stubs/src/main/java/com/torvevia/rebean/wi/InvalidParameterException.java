// Stand-in (stubs/) for the engines' error on an unknown name.
package com.torvevia.rebean.wi;

public class InvalidParameterException extends RuntimeException {
    public InvalidParameterException(String message) {
        super(message);
    }
}
