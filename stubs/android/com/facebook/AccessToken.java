/* Stand-in for the Facebook SDK (sign-in service, not reachable here): the token of the stand-in account's login. */
package com.facebook;

public final class AccessToken {
    /**
     * Here the token is held only in memory, unlike the SDK, which also saves it across restarts.
     */
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
