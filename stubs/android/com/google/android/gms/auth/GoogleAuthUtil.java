/* Stand-in for Google Play services auth (not on these machines): hands out an OAuth token for the
 * stand-in Google account; no Google server is asked. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Calling this on the main thread is allowed here, where Play services throws
        // IllegalStateException.
        if (accountName == null || scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("BadRequest");
        }
        return "standin-" + UUID.randomUUID();
    }
}
