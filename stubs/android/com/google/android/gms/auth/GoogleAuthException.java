/* Stand-in for Google Play services auth (not on these machines): a failure to get a token. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
