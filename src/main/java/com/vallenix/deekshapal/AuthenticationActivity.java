/*
 * Hosts the sign-in and sign-up flow as one full-screen activity whose steps are fragments swapped
 * into a single container, starting with a splash fragment. Fragments move between steps through
 * the public show methods, and on login they call handleLogin or routeAfterLogin. Both store the
 * token in preferences, then either open program selection at once or first post the device token
 * and city to the server. Only a status 0 reply sets the device_location_updated flag and opens
 * program selection; any other reply shows a retry panel that re-sends the same request. On each
 * creation the stored token is wiped if no email is stored or the device flag is unset, so a
 * half-finished earlier sign-in is not reused.
 */
package com.vallenix.deekshapal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.vallenix.deekshapal.analytics.MixpanelEvents;
import com.vallenix.deekshapal.fragments.ForgotPasswordFragment;
import com.vallenix.deekshapal.fragments.PasswordResetFragment;
import com.vallenix.deekshapal.fragments.PhoneRegistrationFragment;
import com.vallenix.deekshapal.fragments.PhoneVerificationFragment;
import com.vallenix.deekshapal.fragments.RegistrationFragment;
import com.vallenix.deekshapal.fragments.SplashFragment;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;

public class AuthenticationActivity extends AppCompatActivity {

    /**
     * Extra key written by newIntent; getLoginScreenTag reads the same key, but from a saved-state
     * bundle rather than from the intent.
     */
    private static final String loginScreenTag = "login_screen_tag";

    /**
     * The three flags replace the whole task with this activity, so Back cannot return to screens
     * that were open before it.
     */
    public static Intent newIntent(Context context, int loginScreen) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AuthenticationActivity.loginScreenTag, loginScreen);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_authenticaiton);

        // Each check writes an empty token, so the user stays signed in only if an email is stored
        // and a device update has succeeded before; the two checks can run in either order.
        clearTokenIfEmailMissing();
        clearTokenIfLocationNotUpdated();

        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this), MixpanelEvents.SCREENVIEWS,
                AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS, "SignInActivity"));

        // The first screen is added with switchFragment arguments false and 0, while every later
        // step passes true and 1.
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container,
                new SplashFragment(), false, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void clearTokenIfEmailMissing() {
        String email = AppUtils.getPreference(DeekshapalApplication.getAppContext(), "email");
        if (TextUtils.isEmpty(email))
            AppUtils.savePreference(this, "user_token", "");
    }

    /**
     * A null token is ignored, so the token already stored is kept.
     */
    private void saveUserToken(String token){
        if(token != null)
        AppUtils.savePreference(this, "user_token", token);
    }

    private void clearTokenIfLocationNotUpdated() {
        boolean updatedLocation = AppUtils.getBooleanPreference(DeekshapalApplication.getAppContext(), "device_location_updated");
        if (!updatedLocation)
            AppUtils.savePreference(this, "user_token", "");
    }

    /**
     * Returns -1 when the bundle is null or does not hold the key.
     */
    private int getLoginScreenTag(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(AuthenticationActivity.loginScreenTag))
            return savedInstanceState.getInt(AuthenticationActivity.loginScreenTag);
        else
            return -1;
    }

    /**
     * Always runs the device update, so program selection opens only after the server accepts it.
     */
    public void handleLogin(String token) {
        saveUserToken(token);
        updateDeviceProperties(token);
    }

    /**
     * With updateDevice false, program selection opens at once and the device_location_updated
     * flag is not set here, so unless an earlier update set it, the next creation of this activity
     * clears the token again.
     */
    public void routeAfterLogin(String token, boolean updateDevice) {
        saveUserToken(token);
        if (updateDevice)
            updateDeviceProperties(token);
        else
            openProgramSelect(token);
    }

    public void showRegistration() {
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container,
                new RegistrationFragment(), true, 1);
    }

    public void showSplash() {
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container,
                SplashFragment.newInstance(true), true, 1);
    }

    /**
     * finish removes this activity, so Back from program selection does not return to sign-in.
     */
    private void openProgramSelect(final String token) {
        startActivity(ProgramSelectActivity.createIntent(this, token, false));
        finish();
    }

    public void showPhoneVerification(String email, String password, String phone) {
        PhoneVerificationFragment phoneVerificationFragment = PhoneVerificationFragment.newInstance(email, password, phone);
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, phoneVerificationFragment, true, 1);
    }

    /**
     * Passes an empty password, for callers that have only the email and phone number.
     */
    public void showPhoneVerificationWithDefault(String email, String phoneNumber) {
        PhoneVerificationFragment phoneVerificationFragment = PhoneVerificationFragment.newInstance(email, "", phoneNumber);
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, phoneVerificationFragment, true, 1);
    }

    public void openWebView(String url, String title) {
        startActivity(WebViewActivity.createIntent(this, url, title));
    }

    /**
     * Only a null additionalInfo picks the email-only factory; any other value, even an empty
     * string, goes to the two-argument one.
     */
    public void showPhoneRegistration(String email, String additionalInfo) {
        PhoneRegistrationFragment fragment = null;
        if (additionalInfo == null) {
            fragment = PhoneRegistrationFragment.newInstanceWithEmail(email);
        } else {
            fragment = PhoneRegistrationFragment.newInstance(email, additionalInfo);
        }
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, true, 1);
    }

    public void showPasswordReset(String phoneNumber) {
        PasswordResetFragment passwordReset = PasswordResetFragment.newInstance(phoneNumber);
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, passwordReset, true, 1);
    }

    public void showForgotPassword(String email) {
        ForgotPasswordFragment fragment = ForgotPasswordFragment.newInstance(email);
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, true, 1);
    }

    public void returnToSplash() {
        showSplash();
    }

    private void openProgram() {
        Intent intent = new Intent(this, ProgramActivity.class);
        startActivity(intent);

    }

    /**
     * Tapping retry re-executes the same ApiRequest object, whose callback again leads to
     * onDevicePropertiesUpdated. A null request leaves the panel as it is.
     */
    private void showRetryError(final ApiRequest request) {
        if (request != null) {
            FrameLayout retryFramecontainer = (FrameLayout) findViewById(R.id.retry_frame_container);
            retryFramecontainer.setVisibility(View.VISIBLE);
            TextView errorMsg = (TextView) retryFramecontainer.findViewById(R.id.tv_error_msg);
            // Joining with "" shows the text "null" instead of throwing when the message is null.
            errorMsg.setText("" + request.getMessage());
            View retryBtn = retryFramecontainer.findViewById(R.id.img_retry_btn);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ApiClient().execute(request);
                }
            });
        }
    }

    private void hideRetryError() {
        findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Only the phone verification fragment, found by its class name as tag, can block Back;
        // when it is absent or allows it, the default handling runs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PhoneVerificationFragment.class.getName());
        boolean performDefaultOnBackPressed;
        if (fragment != null) {
            PhoneVerificationFragment phoneVerificationFragment = (PhoneVerificationFragment) fragment;
            performDefaultOnBackPressed = phoneVerificationFragment.allowsBackPress();
        } else {
            performDefaultOnBackPressed = true;
        }
        if (performDefaultOnBackPressed) {
            super.onBackPressed();
        }
    }

    /**
     * Posts the stored city and device token with API version 3. The reply comes through the
     * callback, which passes along the token so program selection can open with it.
     */
    private void updateDeviceProperties(final String token) {
        String city = AppUtils.getPreference(getApplicationContext(), "city");
        Map<String, String> params = new HashMap<>();
        // If no city was ever stored, the value is put into the map unchanged.
        params.put("city", city);
        params.put("device_token", AppUtils.getDeviceToken(this));

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.deviceTokenUrl());
        request.setMethod(Request.Method.POST);
        request.setResponse(new ApiResponse());
        request.setParams(params);
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                onDevicePropertiesUpdated(apiRequest, token);
            }
        });

        new ApiClient().execute(request);
    }

    private void onDevicePropertiesUpdated(ApiRequest request, String token) {
        AppUtils.log(request.getMessage());
        // Status 0 counts as success; the retry panel is hidden only after program selection has
        // been started.
        if (request.getStatus() == 0) {
            AppUtils.savePreference(DeekshapalApplication.getAppContext(), "device_location_updated", true);
            openProgramSelect(token);
            hideRetryError();
        } else {
            // Because request is non-null here, showRetryError then sets the retry panel's message
            // view to the request's own message.
            TextView errorMsg = (TextView) findViewById(R.id.tv_error_msg);
            errorMsg.setText("Failed to update device properties");
            showRetryError(request);
        }
    }
}
