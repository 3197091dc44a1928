/*
 * Runs the splash and sign-in screen. Once the view is inflated, a navigation decision is posted
 * to handler. It waits two seconds on the first view of a fragment instance and runs at once on
 * later ones, then sends a user with a stored token on to the activity's post-login routing or
 * reveals the sign-in buttons. Email and social sign-in both pass a network check and a
 * runtime-permission check before posting to the backend. Their response handlers choose
 * post-login routing, phone registration or an error toast. The view helpers look up widgets in
 * rootView, which exists only from onCreateView on.
 */
package com.vallenix.deekshapal.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.Location.LocationService;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.analytics.MixpanelEvents;
import com.vallenix.deekshapal.utility.UrlType;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.AuthResponse;
import unnamed.CodeLabelPair;
import unnamed.LinkColorSpan;
import unnamed.OtpVerifyResponse;
import unnamed.SocialLoginManager;
import unnamed.SocialSignInfo;

/**
 * Acts as its own click listener for the five sign-in controls and as the SocialLoginManager
 * listener that receives the social profile.
 */
public class SplashFragment extends Fragment implements LocationListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SocialLoginManager.SocialLoginListener {
    /**
     * Delay in milliseconds before the navigation decision, used only the first time a view is
     * created for this fragment instance.
     */
    private static final int SPLASH_DELAY_MS = 2000;
    /**
     * Argument key for the mail-login flag. When it is set, no navigation is scheduled and the
     * sign-in buttons show at once.
     */
    public static final String LOGIN_FROM_MAIL_EXTRA = "login_from_mail_extra";
    /**
     * Last social login type requested, 0 for Facebook and 2 for Google as onClick passes them. It
     * is stored before the network check, so it is set even when the login does not start.
     */
    int socialLoginType;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * carries the pending splash navigation that onDestroy cancels.
     */
    private Handler handler = new Handler();
    private View rootView;
    /**
     * Set in onCreate and cleared by the first navigateAfterSplash, so only the first view
     * inflated for this instance waits the full delay.
     */
    private boolean firstLaunch = false;
    private boolean loginFromMail;
    private ProgressBar progressBar;
    /**
     * Guards navigateToHome so routing on with the stored token happens at most once per fragment
     * instance, even if several scheduled navigations run.
     */
    private boolean navigating = false;

    private boolean locationReady = false;
    private ProgressDialog progressDialog;

    private boolean permissionsRequested = false;
    /**
     * Set in onStop. Once it is true, focusEmailField clears focus instead of requesting it.
     */
    private boolean stopped;

    /**
     * Passes the mail-login flag through the fragment arguments, which the framework keeps when it
     * recreates the fragment, and onCreate reads it back.
     */
    public static SplashFragment newInstance(boolean loginFromMail) {
        SplashFragment fragmentContent = new SplashFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(LOGIN_FROM_MAIL_EXTRA, loginFromMail);
        fragmentContent.setArguments(bundle);
        return fragmentContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments loginFromMail stays false and the normal splash navigation runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginFromMail = bundle.getBoolean(LOGIN_FROM_MAIL_EXTRA);
        }
        firstLaunch = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        initViews();
        navigateAfterSplash();

        return rootView;
    }

    /**
     * Example: the first inflation posts the decision 2000 ms later. A later inflation in the same
     * instance, with no new onCreate, posts it with no delay. A mail login schedules nothing,
     * since initViews has already shown the buttons.
     */
    private void navigateAfterSplash() {
        if (!loginFromMail) {
            if (firstLaunch) {
                scheduleNavigation(SPLASH_DELAY_MS);
                firstLaunch = false;
            } else {
                scheduleNavigation(0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The location service starts only when location is enabled, no latitude has been saved
        // and a network is available, so a stored latitude keeps it from starting.
        if (AppUtils.isLocationEnabled(getActivity()) && !hasSavedLocation() && AppUtils.isNetworkAvailable(getActivity()))
            startLocationService(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app active for the Facebook app-events SDK while this screen is resumed,
        // paired with deactivateApp in onPause.
        AppEventsLogger.activateApp(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Read by focusEmailField so focus is not requested on a stopped screen.
        stopped = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A navigation still pending would run without an activity.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getActivity());
    }


    /**
     * Wires the five sign-in controls to onClick, attaches the error-clearing watchers and builds
     * the terms text, so it must run after rootView is inflated.
     */
    private void initViews() {
        rootView.findViewById(R.id.tv_sigin_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sigin_in).setOnClickListener(this);
        rootView.findViewById(R.id.tv_forgot_pwd).setOnClickListener(this);
        rootView.findViewById(R.id.tv_GLlogin).setOnClickListener(this);
        rootView.findViewById(R.id.tv_FBlogin).setOnClickListener(this);
        addFieldWatchers();
        // A mail login has no scheduled navigation, so the buttons are revealed here together with
        // the prompt toast.
        if (loginFromMail) {
            AppUtils.showToast(DeekshapalApplication.getAppContext(), "Please login using your registered email id!");
            showSplashButtons();
        }

        TextView textTerms = (TextView) rootView.findViewById(R.id.tv_tnc);
        setupTermsText(textTerms);
    }

    private void addFieldWatchers() {
        addErrorClearingWatcher(R.id.ed_email);
        addErrorClearingWatcher(R.id.ed_password);
    }

    /**
     * Clears a field's error only when its text becomes empty. An error on a non-empty field stays
     * until the next validation replaces it.
     */
    private void addErrorClearingWatcher(int resId) {
        final EditText field = (EditText) rootView.findViewById(resId);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (field.getText().toString().length() <= 0) {
                    field.setError(null);
                }
            }
        });

    }


    /**
     * Stops on no network or missing permissions. When checkPermissions has just shown the system
     * request, the user must tap sign-in again after answering it.
     */
    private void attemptLogin() {
        if (!AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
            return;
        }
        if (checkPermissions()) {
            String email = ((EditText) rootView.findViewById(R.id.ed_email)).getText().toString();
            String password = ((EditText) rootView.findViewById(R.id.ed_password)).getText().toString();

            // A build flagged as API unavailable skips validation and the request, and routes on
            // with an empty string as the token.
            if (AppUtils.isApiUnavailable) {
                AppUtils.showToast(getActivity(), "API UNAVAILABLE BUILD");
                ((AuthenticationActivity) getActivity()).routeAfterLogin("", true);
            } else {
                if (validateCredentials(email, password)) {
                    loginWithEmail(email, password);
                } else {
                    showMandatoryFieldsError();
                }
            }
        }
    }

    /**
     * On API 23 and later, the six permissions are checked in order and the first denial stops the
     * checks. All six are then requested together with request code 101 and false is returned.
     * Earlier versions grant permissions at install time, so the method returns true.
     */
    private boolean checkPermissions() {
        boolean checkPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                checkPermissions = true;

            } else {
                checkPermissions = false;

            }

            if (checkPermissions) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions = true;

                } else {
                    checkPermissions = false;

                }
            }
            if (checkPermissions) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions = true;

                } else {
                    checkPermissions = false;

                }
            }
            if (checkPermissions) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.GET_ACCOUNTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions = true;

                } else {
                    checkPermissions = false;

                }
            }
            if (checkPermissions) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions = true;

                } else {
                    checkPermissions = false;

                }
            }
            if (checkPermissions) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions = true;

                } else {
                    checkPermissions = false;

                }
            }

            if (!checkPermissions) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        101);
            }
        }
        return checkPermissions;
    }

    /**
     * Example: email "abc" with a blank password gives two entries, so both fields get an error,
     * false is returned and attemptLogin also shows the mandatory-fields toast.
     */
    private boolean validateCredentials(String email, String psw) {
        Boolean isValid = false;
        List<CodeLabelPair> messages = collectValidationErrors(email, psw);
        if (messages.size() == 0) {
            isValid = true;
        } else {
            for (CodeLabelPair message : messages) {
                showFieldError(message);
            }
        }

        return isValid;
    }

    /**
     * The pair's code is the view id of the field, and its label is the message set as that
     * field's error.
     */
    private void showFieldError(CodeLabelPair message) {
        EditText field = (EditText) rootView.findViewById(message.getCode());
        field.setError(message.getLabel());
    }

    /**
     * Emptiness is tested on trimmed text, so an all-space entry counts as missing, while the
     * format check and the login request use the untrimmed value. Each field gets at most one
     * message, email first.
     */
    private List<CodeLabelPair> collectValidationErrors(String email, String psw) {
        List<CodeLabelPair> messages = new ArrayList<>();
        if (email.trim().isEmpty()) {
            messages.add(new CodeLabelPair(R.id.ed_email, getString(R.string.enter_emailid)));
        } else if (!AppUtils.isValidEmail(email)) {
            messages.add(new CodeLabelPair(R.id.ed_email, getString(R.string.enter_valid_emailid)));
        }

        if (psw.trim().isEmpty()) {
            messages.add(new CodeLabelPair(R.id.ed_password, getString(R.string.enter_password)));
        }
        return messages;
    }

    /**
     * The email is saved to preferences before the request is sent, whatever the outcome. The
     * response is parsed as AuthResponse under API version 3, and the callback hides the indicator
     * before handling the result.
     */
    private void loginWithEmail(String email, final String password) {

        showLoading("Loading...");

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        AppUtils.savePreference(DeekshapalApplication.getAppContext(), "email", email);

        ApiRequest login = new ApiRequest();
        login.setUrl(ApiUrls.endpointFor(UrlType.LOGIN));
        login.setMethod(Request.Method.POST);
        login.setResponse(new AuthResponse());
        login.setParams(params);
        login.setApiVersion(3);

        login.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                hideLoading();
                handleLoginResponse(request);
            }
        });
        new ApiClient().execute(login);
    }

    private void handleLoginResponse(ApiRequest request) {
        AppUtils.log(request.getMessage());
        // The response can arrive after the fragment has left its activity. Without this guard,
        // getActivity() could be null when the activity methods below are called.
        if (!isAdded()) return;
        // Status 0 is the success path, and any other status shows a message.
        if (request.getStatus() == 0) {
            AuthResponse apiResponse = (AuthResponse) request.getResponse();
            if (apiResponse.getData() != null) {

                // A returned token goes to post-login routing. Without one, the user is sent to
                // phone registration with the email taken from this request's own params.
                if (apiResponse.getData().getToken() != null) {
                    ((AuthenticationActivity) getActivity()).routeAfterLogin(apiResponse.getData().getToken(), true);
                } else {
                    ((AuthenticationActivity) getActivity()).showPhoneRegistration(request.getParams().get("email"), null);
                }
                // Shown in both branches, after the navigation has been started.
                AppUtils.showToast(getActivity(), apiResponse.getData().getMessage());

            }
        } else {
            // The request's message is the fallback. A parsed error object replaces it with the
            // errorMessage entry of its details map.
            String message = request.getMessage();
            ApiResponse error = request.getResponse();
            if (error != null)
                if (error.getError() != null) {
                    Map<?, ?> details = error.getError().getDetails();
                    message = "" + (String) details.get("errorMessage");
                }
            AppUtils.showToast(getActivity(), message);
        }
    }


    /**
     * Builds "By continuing, you agree to our Terms and Privacy" with two clickable spans. Traced:
     * the prefix is 32 characters, so the Terms link covers 32 to 37. After " and Privacy" is
     * added the text is 49 long, and the privacy link covers 41 to 49, starting at the space
     * before "Privacy".
     */
    private void setupTermsText(TextView textTerms) {
        SpannableStringBuilder text = new SpannableStringBuilder("By continuing, you agree to our ");
        text.append("Terms");
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.new_tnc_color)),
                0,
                text.length(),
                0 /* flags */);
        text.setSpan(new LinkColorSpan() {
                         @Override
                         public void onClick(View widget) {
                             openTermsAndConditions();
                         }
                     },
                text.length() - "Terms".length(),
                text.length(),
                0);
        text.append(" and ");
        text.append("Privacy");

        text.setSpan(new LinkColorSpan() {
                         @Override
                         public void onClick(View widget) {
                             openPrivacyPolicy();
                         }
                     },
                text.length() - " Privacy".length(),
                text.length(),
                0);
        // A second colour span covers the full text, including the appended " and Privacy".
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.new_tnc_color)), 0, text.length(), 0);
        // LinkMovementMethod is what lets taps reach the click spans' onClick.
        textTerms.setMovementMethod(LinkMovementMethod.getInstance());
        textTerms.setText(text, TextView.BufferType.SPANNABLE);

    }

    /**
     * Both policy pages are bundled assets shown through the host activity's web view.
     */
    private void openPrivacyPolicy() {
        ((AuthenticationActivity) getActivity()).openWebView("file:///android_asset/htmlPages/privacy.html", "Privacy Policy");
    }

    private void openTermsAndConditions() {
        ((AuthenticationActivity) getActivity()).openWebView("file:///android_asset/htmlPages/terms.html", "Terms and Conditions");
    }


    private void showMandatoryFieldsError() {
        AppUtils.showToast(getActivity(), "Please Fill the Mandatory Fields");
    }


    /**
     * Google login uses type 2 and Facebook type 0, the same values getLoginUrl maps to endpoints.
     * Both first drop focus from the email field and hide the keyboard.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sigin_up: {
                openSignUp();
                AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.BUTTONCLICK, AnalyticsTracker.buildProperties(MixpanelEvents.BUTTONCLICK, "SignUp Clicked"));
                break;
            }
            case R.id.tv_sigin_in:
                attemptLogin();
                break;
            case R.id.tv_forgot_pwd: {
                openForgotPassword();
                break;
            }
            case R.id.tv_GLlogin: {
                focusEmailField(false);
                startSocialLogin(2);
                AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.BUTTONCLICK, AnalyticsTracker.buildProperties(MixpanelEvents.BUTTONCLICK, "Google plus login Clicked"));
                break;
            }
            case R.id.tv_FBlogin:
                focusEmailField(false);
                startSocialLogin(0);
                AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.BUTTONCLICK, AnalyticsTracker.buildProperties(MixpanelEvents.BUTTONCLICK, "Facebook login Clicked"));
                break;
        }
    }

    private void hideKeyboard() {
        AppUtils.hideKeyboard(rootView, DeekshapalApplication.getAppContext());
    }

    /**
     * A non-empty stored user token counts as a signed-in user, and the scheduled navigation
     * routes it straight on.
     */
    private boolean hasUserToken() {
        String userToken = AppUtils.getPreference(getActivity(), "user_token");
        return !userToken.equalsIgnoreCase("");
    }

    /**
     * A non-empty saved latitude counts as a stored location and keeps the location service from
     * starting.
     */
    private boolean hasSavedLocation() {
        String lat = AppUtils.getPreference(getActivity(), "LATITUDE");
        return !lat.equalsIgnoreCase("");
    }

    /**
     * Runs the decision on the handler's thread after the delay, and onDestroy removes it if the
     * fragment goes away first. With a token the user is routed on, otherwise the sign-in buttons
     * replace the progress container.
     */
    private void scheduleNavigation(int delayMs) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (hasUserToken()) {
                    navigateToHome();
                } else {
                    showSplashButtons();
                }
            }
        }, delayMs);
    }

    /**
     * Swaps the progress container for the button container. Called from the scheduled navigation
     * and directly for mail logins.
     */
    private void showSplashButtons() {
        rootView.findViewById(R.id.lin_splashbtn_container).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
    }


    /**
     * Routes with the stored token and false as the second argument, where the login flows pass
     * true.
     */
    private void navigateToHome() {
        if (!navigating) {
            navigating = true;
            ((AuthenticationActivity) getActivity()).routeAfterLogin(AppUtils.getPreference(getActivity(), "user_token"), false);
        }

    }

    /**
     * Both callers pass false, which clears focus and hides the keyboard. Focus is requested only
     * when asked for and when the fragment has not been stopped.
     */
    private void focusEmailField(boolean requestFocus) {
        EditText emailField = (EditText) rootView.findViewById(R.id.ed_email);
        if (!stopped && requestFocus) {
            emailField.requestFocus();
        } else {
            emailField.clearFocus();
            hideKeyboard();
        }
    }

    private void openSignUp() {
        ((AuthenticationActivity) getActivity()).showRegistration();
    }

    private void openForgotPassword() {
        ((AuthenticationActivity) getActivity()).showForgotPassword("");
    }

    /**
     * The manager from getInstance gets this fragment as its listener before the login starts, so
     * onLoginSuccess receives the profile.
     */
    private void startSocialLogin(int loginType) {
        socialLoginType = loginType;
        if (!AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
            return;
        }
        if (checkPermissions()) {
            SocialLoginManager manager = SocialLoginManager.getInstance(getActivity());
            manager.setListener(this);
            manager.loginWith(loginType);
        }
    }

    /**
     * Any type other than 0 or 2 falls through to the Facebook endpoint, which is also the initial
     * value.
     */
    private static String getLoginUrl(int socialType) {
        String url = ApiUrls.endpointFor(UrlType.FACEBOOK_LOGIN);
        switch (socialType) {
            case 0:
                url = ApiUrls.endpointFor(UrlType.FACEBOOK_LOGIN);
                break;
            case 2:
                url = ApiUrls.endpointFor(UrlType.GOOGLE_LOGIN);
                break;
        }
        return url;
    }

    /**
     * Posts the social profile, parsed as OtpVerifyResponse under API version 2, with the profile
     * picture sent as social_image.
     */
    private void socialLogin(int socialType, String socialId, String firstName, String lastName, String accessToken, String emailId, String profilePic) {
        showLoading("Loading...");
        Map<String, String> params = new HashMap<>();
        params.put("social_id", socialId);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("access_token", accessToken);
        params.put("email", emailId);
        params.put("social_image", profilePic);

        ApiRequest socialRequest = new ApiRequest();
        socialRequest.setUrl(getLoginUrl(socialType));
        socialRequest.setMethod(Request.Method.POST);
        socialRequest.setResponse(new OtpVerifyResponse());
        socialRequest.setParams(params);
        socialRequest.setApiVersion(2);

        socialRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                hideLoading();
                handleSocialResponse(request);
            }
        });

        new ApiClient().execute(socialRequest);
    }

    private void handleSocialResponse(ApiRequest request) {
        // Same detached-fragment guard as the email login handler.
        if (!isAdded()) return;
        if (request.getStatus() == 0) {
            // A token routes to post-login and logs the completed action. A missing-email flag
            // opens phone registration with the email sent in this request.
            if (request.getResponse().isSuccess()) {
                OtpVerifyResponse otpResponse = (OtpVerifyResponse) request.getResponse();
                if (otpResponse.getData().getToken() != null) {
                    ((AuthenticationActivity) getActivity()).routeAfterLogin(otpResponse.getData().getToken(), true);
                    AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.ACTIONCOMPLETED, AnalyticsTracker.buildProperties(MixpanelEvents.ACTIONCOMPLETED, "Social Existing user Login/not verified phone number"));
                } else if (otpResponse.getData().isEmailMissing()) {
                    ((AuthenticationActivity) getActivity()).showPhoneRegistration(request.getParams().get("email"), null);
                } else if (otpResponse.getData().isLocationNotUpdated()) {
                }
            }
        } else {
            // The error text is chosen as in handleLoginResponse.
            String message = request.getMessage();
            ApiResponse error = request.getResponse();
            if (error != null)
                if (error.getError() != null) {
                    Map<?, ?> details = error.getError().getDetails();
                    message = "" + (String) details.get("errorMessage");
                }
            AppUtils.showToast(getActivity(), message);
        }
    }


    /**
     * Shows the sign-in indicator. The null check keeps it from failing before onCreateView has
     * run.
     */
    private void showLoading(String message) {
        if (rootView != null)
            rootView.findViewById(R.id.sign_in_indicator).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (rootView != null)
            rootView.findViewById(R.id.sign_in_indicator).setVisibility(View.GONE);
    }


    /**
     * Looks the bar up on first use and caches it, so hideProgressBar does nothing until the bar
     * has been shown once.
     */
    private void showProgressBar() {
        if (progressBar == null)
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoginSuccess(SocialSignInfo info) {
        if (info != null) {
            AppUtils.savePreference(DeekshapalApplication.getAppContext(), "email", info.getEmailId());
            socialLogin(info.getSocialType(), info.getSocialId(), info.getFirstName(), info.getLastName(), info.getAccessToken(), (info.getEmailId()), info.getExtraInfo());
        }

    }

    @Override
    public void onLoginFailed(int platform) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Called from onActivityCreated once its location, saved-latitude and network conditions hold.
     */
    private void startLocationService(Context context) {
        LocationService.start(context, false);
    }

    private boolean isLocationUpdated() {

        return AppUtils.getBooleanPreference(DeekshapalApplication.getAppContext(), "device_location_updated");
    }


}
