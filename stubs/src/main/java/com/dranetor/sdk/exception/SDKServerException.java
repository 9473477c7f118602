// Stand-in (stubs/) for an error reported by the server, with its error code.
package com.dranetor.sdk.exception;

public class SDKServerException extends SDKException {
    private final int m_errorCode;

    public SDKServerException(int errorCode, String message) {
        super(message);
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
