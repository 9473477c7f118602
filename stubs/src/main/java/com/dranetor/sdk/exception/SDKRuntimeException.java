// Stand-in (stubs/) for the SDK's unchecked exception, which the code catches; no stand-in throws it.
package com.dranetor.sdk.exception;

public class SDKRuntimeException extends RuntimeException {
}
