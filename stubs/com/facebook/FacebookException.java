// Stand-in for the Facebook SDK (com.facebook): sign-in failure. It is NOT the real Facebook SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
