/*
 * Starts social sign-in screens and relays their results. getInstance keeps one shared manager and
 * points the static activity field at the latest Activity passed in, and every launch uses that
 * activity. loginWith and registerWith map option 0 to the Facebook screen and option 2 to the
 * Google screen, marking the intent with purpose 1 or 2; other options do nothing. As the
 * SocialLoginCallback, it records the login status through AppUtils and then forwards the result
 * to the listener set by setListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vallenix.deekshapal.socialChannals.FacebookActivity;
import com.vallenix.deekshapal.socialChannals.GoogleplusActivity;

/**
 * OPTION_ZERO -> Facebook
 * OPTION_TWO -> Google Plus
 */
public class SocialLoginManager implements SocialLoginCallback {

    public static final int PURPOSE_LOGIN = 1;
    public static final int PURPOSE_REGISTER = 2;
    public static final int OPTION_THREE = 3;
    public static final int OPTION_FOUR = 4;
    public static final String EXTRA_INTENT_PURPOSE = "intent_purpose";
    private static SocialLoginManager instance;
    /**
     * Static, so every instance shares it; the constructor and getInstance(Context) both overwrite
     * it, and the cast throws ClassCastException for a context that is not an Activity.
     */
    private static Activity mActivity;
    private SocialLoginListener listener;

    public SocialLoginManager(Context myContext) {
        mActivity = (Activity) myContext;
    }

    public static SocialLoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new SocialLoginManager(context);
        } else {
            if (mActivity != (Activity) context) {
                mActivity = (Activity) context;
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static SocialLoginManager getInstance() {
        return instance;
    }

    public void setListener(SocialLoginListener listener) {
        this.listener = listener;
    }

    public void loginWith(int socialType) {
        switch (socialType) {
            case AppConstants.OPTION_ZERO:
                startFacebookLogin();
                break;
            case AppConstants.OPTION_TWO:
                startGoogleLogin();
                break;
            default:
                break;
        }
    }

    public void registerWith(int socialType) {
        switch (socialType) {
            case AppConstants.OPTION_ZERO:
                startFacebookRegister();
                break;
            case AppConstants.OPTION_TWO:
                startGoogleRegister();
                break;
            default:
                break;
        }

    }

    public void startFacebookLogin() {
        Intent intent = new Intent(mActivity, FacebookActivity.class);
        // The purpose extra lets the started screen tell a login (1) from a registration (2).
        intent.putExtra(EXTRA_INTENT_PURPOSE, PURPOSE_LOGIN);
        mActivity.startActivity(intent);
    }

    public void startGoogleLogin() {
        Intent intent = new Intent(mActivity, GoogleplusActivity.class);
        intent.putExtra(EXTRA_INTENT_PURPOSE, PURPOSE_LOGIN);
        mActivity.startActivity(intent);
    }

    public void startGoogleRegister() {
        Intent intent = new Intent(mActivity, GoogleplusActivity.class);
        intent.putExtra(EXTRA_INTENT_PURPOSE, PURPOSE_REGISTER);
        mActivity.startActivity(intent);
    }

    public void startFacebookRegister() {
        Intent intent = new Intent(mActivity, FacebookActivity.class);
        intent.putExtra(EXTRA_INTENT_PURPOSE, PURPOSE_REGISTER);
        mActivity.startActivity(intent);
    }

    public String getAccessToken(int socialType) {
        String val = AppUtils.getPreference(mActivity.getApplicationContext(), getTokenKey(socialType));
        // An empty stored token is reported as null; the log line prints only whether a token
        // exists.
        if (val.equals("")) {
            val = null;
        }
        AppUtils.log("SharePref token: " + (val != null ? "[hidden]" : null));
        return val;
    }

    /**
     * Maps 0, 1 and 2 to the Facebook, Twitter and Google token keys; other types give null.
     */
    private String getTokenKey(int socialType) {
        String tokenKey = null;
        switch (socialType) {
            case 0:
                tokenKey = AppConstants.PREF_FACEBOOK_TOKEN;
                break;
            case 1:
                tokenKey = AppConstants.PREF_TWITTER_TOKEN;
                break;
            case 2:
                tokenKey = AppConstants.PREF_GOOGLE_TOKEN;
                break;
            default:
                break;
        }
        return tokenKey;
    }

    @Override
    public void onLoginSuccess(SocialSignInfo socialSignInfo) {
        // A null info is ignored: no status is saved and the listener is not called.
        if (socialSignInfo != null) {
            AppUtils.log("Token: [hidden] Type " + socialSignInfo.getSocialType());
            AppUtils.saveSocialLoginStatus(mActivity, DeviceUtils.getSocialTypeCode(socialSignInfo.getSocialType()), true);
            if (listener != null) {
                listener.onLoginSuccess(socialSignInfo);
            }
        }
    }

    @Override
    public void onLoginFailed(int socialType) {
        // Failure records a false status for the type's code, which is null for types other than 0
        // and 2, before notifying the listener.
        AppUtils.saveSocialLoginStatus(mActivity, DeviceUtils.getSocialTypeCode(socialType), false);
        if (listener != null) {
            listener.onLoginFailed(socialType);
        }
    }

    public interface SocialLoginListener {
        void onLoginSuccess(SocialSignInfo socialSignInfo);

        void onLoginFailed(int socialType);
    }
}
