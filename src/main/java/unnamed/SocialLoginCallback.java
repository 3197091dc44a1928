/*
 * Receives social sign-in results: collected info on success, type on failure.
 */
package unnamed;

public interface SocialLoginCallback {
    void onLoginSuccess(SocialSignInfo socialSignInfo);

    void onLoginFailed(int socialType);
}
