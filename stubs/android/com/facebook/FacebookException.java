/* Stand-in for the Facebook SDK (sign-in service, not reachable here): an SDK failure. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
