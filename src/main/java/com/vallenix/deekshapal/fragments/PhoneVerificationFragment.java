/*
 * Runs a two-step phone check: the user enters a mobile number, the server answers with an OTP,
 * and confirming that code yields a login token. The arguments choose the starting step. In the
 * login flow the number and code arrive ready and the OTP field is shown at once; otherwise only
 * the number is asked for. The continue button goes through submitForm, which picks the step by
 * whether the OTP field is visible, validates that field, and posts either the phone-add or the
 * verification request. Each response callback first checks that the fragment is still attached.
 * It then shows field or toast errors, or on success hands the token to the hosting
 * AuthenticationActivity.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.analytics.MixpanelEvents;
import com.vallenix.deekshapal.utility.UrlType;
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
import unnamed.CodeLabelPair;
import unnamed.OtpResponse;
import unnamed.TokenResponse;

public class PhoneVerificationFragment extends BaseAccountsFragment implements View.OnClickListener {
    private EditText mobileField, otpField;
    /**
     * email is sent with both requests. otpCode holds the code from the arguments until verifyOtp
     * replaces it with the typed value.
     */
    private String email, otpCode;
    private ProgressDialog progressDialog;

    private boolean isLoginFlow;
    private TextView continueView;

    /**
     * Step codes passed to showStep; any other value makes showStep do nothing.
     */
    private static final int MODE_PHONE = 0;
    private static final int MODE_OTP = 1;

    private int state;

    private View rootView;

    /**
     * Always sets deeksha_login_type to true, so a fragment built here opens on the OTP step with
     * the number filled in. The phone-first path needs arguments where that flag is false or
     * absent, since a missing boolean reads as false.
     */
    public static PhoneVerificationFragment newInstance(String email, String otpCode, String phoneNumber) {
        Bundle args = new Bundle();
        args.putBoolean("deeksha_login_type", true);
        args.putString("email", email);
        args.putString("otp_code", otpCode);
        args.putString("phone_number", phoneNumber);
        PhoneVerificationFragment fragment = new PhoneVerificationFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        // bindViews must run before readArguments, because readArguments writes to mobileField and
        // otpField through setMobileText, showStep and setOtpText.
        rootView = inflateLayout(R.layout.fragment_mobileverification);
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        readArguments(bundle);
    }


    private void bindViews() {
        continueView = (TextView) rootView.findViewById(R.id.tv_continue);
        mobileField = (EditText) rootView.findViewById(R.id.ed_mobile);
        otpField = (EditText) rootView.findViewById(R.id.ed_otp);
        continueView.setOnClickListener(this);

        setToolbarTitleRes(R.string.your_mobile_no_text);
        attachErrorWatchers();
    }

    private void setMobileText(String mobile) {
        mobileField.setText(mobile);
    }

    /**
     * With a null bundle nothing is read and both fields keep the visibility set by the layout;
     * email then stays null and is posted as such.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            isLoginFlow = bundle.getBoolean("deeksha_login_type");
            String phone;
            if (isLoginFlow) {

                email = bundle.getString("email");
                otpCode = bundle.getString("otp_code");
                phone = bundle.getString("phone_number");
                setMobileText(phone);

                // The mobile field is not hidden here, so the number given in the arguments stays
                // visible above the OTP field.
                showStep(MODE_OTP);
                setOtpText(otpCode);
            } else {
                email = bundle.getString("email");
                showStep(MODE_PHONE);
            }
        }
    }


    private void setOtpText(String otpCode) {
        // The code is only written into the field when AppUtils.autoFillOtp is set; otherwise the
        // user must type it.
        if (AppUtils.autoFillOtp) {
            otpField.setText(otpCode);

        }
    }

    private void attachErrorWatchers() {
        addErrorClearWatcher(R.id.ed_mobile);
        addErrorClearWatcher(R.id.ed_otp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_continue:
                // While AppUtils.skipPhoneStep is set, this button only reveals the OTP field and
                // never sends a request.
                if (AppUtils.skipPhoneStep) {
                    showStep(MODE_OTP);

                } else {
                    submitForm();
                }
                break;
        }
    }

    private void submitForm() {
        // The network check comes first, so nothing is validated or sent while offline.
        if (!AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        } else {
            // The step is chosen from the OTP field's visibility, not from a stored state. GONE or
            // INVISIBLE means the number is still being submitted; VISIBLE means the code is being
            // verified.
            if (isOtpHidden()) {
                submitPhoneNumber();
            } else {
                verifyOtp();
            }
        }
    }

    private boolean isOtpHidden() {
        return otpField.getVisibility() != View.VISIBLE;
    }

    /**
     * Returns at most one error. For example, "   " trims to empty and gets enter_mobile_no, while
     * a non-blank value that AppUtils.isValidMobile rejects gets enter_valid_mobile_no.
     */
    private List<CodeLabelPair> validateMobile(String mobile) {
        List<CodeLabelPair> errors = new ArrayList<>();
        if (mobile.trim().isEmpty()) {
            errors.add(new CodeLabelPair(R.id.ed_mobile, getString(R.string.enter_mobile_no)));
        } else {
            if (!AppUtils.isValidMobile(mobile)) {
                errors.add(new CodeLabelPair(R.id.ed_mobile, getString(R.string.enter_valid_mobile_no)));
            }
        }
        return errors;
    }

    /**
     * Only blankness is checked here; length and correctness of the code are left to the server's
     * reply.
     */
    private List<CodeLabelPair> validateOtp(String otp) {
        List<CodeLabelPair> errors = new ArrayList<>();
        if (otp.trim().isEmpty()) {
            errors.add(new CodeLabelPair(R.id.ed_otp, getString(R.string.enter_valid_otp_no)));
        }
        return errors;
    }

    private void addErrorClearWatcher(final int resourceId) {
        final EditText editText = (EditText) rootView.findViewById(resourceId);
        // Only afterTextChanged acts: the error is cleared only when the field becomes empty, so
        // editing a wrong value without emptying it leaves the error in place.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = editText.getText().toString();
                // Clear the shown error once the field is emptied
                if (text.length() <= 0) {
                    editText.setError(null);
                }
            }
        });
    }

    private void showFieldError(CodeLabelPair error) {
        // The pair's code is used as a view id inside rootView, so it must be the id of an
        // EditText in this layout.
        final EditText editText = (EditText) rootView.findViewById(error.getCode());
        editText.setError(error.getLabel());
    }

    private void submitPhoneNumber() {
        String mobile = mobileField.getText().toString();
        List<CodeLabelPair> errors = validateMobile(mobile);
        int numErrors = errors.size();
        if (numErrors == 0) {
            requestPhoneAdd(email, mobile);
        } else {
            for (CodeLabelPair error : errors) {
                showFieldError(error);
            }
        }
    }

    private void verifyOtp() {
        // The typed value replaces any code received earlier, and that typed value is what gets
        // posted.
        otpCode = otpField.getText().toString();
        List<CodeLabelPair> errors = validateOtp(otpCode);
        int numErrors = errors.size();
        if (numErrors == 0) {
            requestVerification(email, otpCode);
        } else {
            for (CodeLabelPair error : errors) {
                showFieldError(error);
            }
        }
    }

    private void showStep(int state) {
        if (state == MODE_PHONE) {
            setToolbarTitleRes(R.string.your_mobile_no_text);
            mobileField.setVisibility(View.VISIBLE);
            otpField.setVisibility(View.GONE);

        } else if (state == MODE_OTP) {
            setToolbarTitleRes(R.string.let_confirm_mob);
            otpField.setVisibility(View.VISIBLE);
        }
    }

    private void requestVerification(String email, String otpCode) {
        // The dialog opened here is dismissed in the callback after the response has been handled.
        showProgress("Loading ...");

        Map<String, String> postParams = new HashMap<>();
        postParams.put("email", email);
        postParams.put("otp_code", otpCode);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiUrls.endpointFor(UrlType.PHONE_VERIFICATION));
        apiRequest.setMethod(Request.Method.POST);
        apiRequest.setResponse(new TokenResponse());
        apiRequest.setParams(postParams);
        // Posts email and otp_code to the API version 3 verification endpoint and expects the
        // reply to parse as a TokenResponse.
        apiRequest.setApiVersion(3);
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleVerificationResponse(request);
                // This runs even when the handler returned early because the fragment was
                // detached.
                hideProgress();
            }
        });
        new ApiClient().execute(apiRequest);
    }

    private void handleVerificationResponse(final ApiRequest request) {
        // When the fragment is detached, getActivity() is not usable for toasts, casts or finding
        // views, so the response is dropped.
        if (!isAdded()) return;
        String message = "";

        AppUtils.log(request.getMessage());
        // Status 0 means success: the token from the response is passed to the activity's
        // routeAfterLogin together with true.
        if (request.getStatus() == 0) {
            AppUtils.showToast(getActivity(), "Phone Verification is Successfull");
            TokenResponse tokenResponse = (TokenResponse) request.getResponse();
            ((AuthenticationActivity) getActivity()).routeAfterLogin(tokenResponse.getData().getToken(), true);
            unnamed.AnalyticsTracker.track(unnamed.AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.ACTIONCOMPLETED, unnamed.AnalyticsTracker.buildProperties(MixpanelEvents.ACTIONCOMPLETED, "Phone Verification and registration Completed"));
        } else {
            message = request.getMessage();
            ApiResponse response = request.getResponse();
            if (response != null) {
                if (response.getError() != null) {
                    // String concatenation turns a missing errorMessage into the text "null". The
                    // message is shown both on the OTP field and in the toast below.
                    message = "" + response.getError().getDetails().get("errorMessage");
                    showFieldError(new CodeLabelPair(R.id.ed_otp, message));
                }
            }
            // If the response carried no error object, the toast falls back to the request's own
            // message.
            AppUtils.showToast(getActivity(), message);
        }
    }

    /**
     * On success the returned code fills the OTP field (only when auto-fill is on) and the OTP
     * step opens. On failure the phone step is forced, which hides the OTP field, so the next
     * continue resubmits the number.
     */
    private void handlePhoneAddResponse(final ApiRequest request) {
        if (!isAdded()) return;
        if (request.getStatus() == 0) {
            OtpResponse otpResponse = (OtpResponse) request.getResponse();
            AppUtils.showToast(getActivity(), otpResponse.getData().getMessage());
            setOtpText(otpResponse.getData().getOtpCode());
            showStep(MODE_OTP);
            unnamed.AnalyticsTracker.track(unnamed.AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.ACTIONCOMPLETED, unnamed.AnalyticsTracker.buildProperties(MixpanelEvents.ACTIONCOMPLETED, "Phone Number added"));
        } else {
            ApiResponse response = request.getResponse();
            showStep(MODE_PHONE);
            if (response != null && response.getError() != null)
                AppUtils.showToast(getActivity(), response.getError().getDetails().get("errorMessage"));

        }

    }

    private void requestPhoneAdd(String email, String mobile) {
        showProgress("Loading ...");

        Map<String, String> postParams = new HashMap<>();
        postParams.put("email", email);
        postParams.put("phone_number", mobile);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiUrls.endpointFor(UrlType.PHONE_ADD));
        apiRequest.setParams(postParams);
        apiRequest.setMethod(Request.Method.POST);
        // Posts email and phone_number to the API version 3 phone-add endpoint and expects an
        // OtpResponse carrying a message and a code.
        apiRequest.setResponse(new OtpResponse());
        apiRequest.setApiVersion(3);
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                AppUtils.log(request.getMessage());
                // Unlike the verification callback, the dialog is dismissed before the response is
                // handled.
                hideProgress();
                handlePhoneAddResponse(request);

            }
        });
        new ApiClient().execute(apiRequest);
    }


    /**
     * One dialog is created lazily and reused across both requests, with its message replaced on
     * each show.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public boolean allowsBackPress() {
        return true;
    }
}
