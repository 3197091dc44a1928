/*
 * Collects name, mobile, email and password from a registration form, checks them locally, and
 * posts them to the manual-registration endpoint through ApiClient. If a check fails, the first
 * error is toasted and each bad field is marked. The asynchronous reply is routed by
 * handleRegisterResponse to phone registration, to login with a token, or to field and toast
 * errors built from the server's errorMessage. Progress is a container inside rootView, shown
 * before each request and hidden after its callback.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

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
import unnamed.ContactInfoModel;
import unnamed.DeviceUtils;
import unnamed.OtpVerifyResponse;
import unnamed.TokenResponse;

public class RegistrationFragment extends BaseAccountsFragment implements View.OnClickListener {

    private View rootView;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        // Binding runs right after inflation, so the submit listener and the field watchers exist
        // before the view is returned.
        rootView = inflateLayout(R.layout.fragment_registration);
        bindContentContainer();
        return rootView;
    }

    private void bindContentContainer() {
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        setupInputWatchers();
    }

    private void setupInputWatchers() {
        addErrorClearingWatcher(R.id.ed_mobile);
        addErrorClearingWatcher(R.id.ed_name);
        addErrorClearingWatcher(R.id.ed_email);
        addErrorClearingWatcher(R.id.ed_password);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(AppUtils.debugPrefill){
            ((EditText)rootView.findViewById(R.id.ed_name)).setText("Test User");
            ((EditText)rootView.findViewById(R.id.ed_mobile)).setText("9000000001");
            ((EditText)rootView.findViewById(R.id.ed_email)).setText("test.user@mail.example");
            ((EditText)rootView.findViewById(R.id.ed_password)).setText("YOUR_PASSWORD");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // With debugSkipRegistration set, no request is made: the activity opens phone
                // verification directly with fixed values.
                if(!AppUtils.debugSkipRegistration) {
                    submitRegistration();
                } else {
                    ((AuthenticationActivity)getActivity()).showPhoneVerification("test.user@mail.example", "2312", "9000000001");
                }
                break;
        }
    }

    private void submitRegistration(){
        // Without a network, only a message is shown; the inputs are neither read nor checked.
        if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext()) == true) {
            String name = ((EditText) rootView.findViewById(R.id.ed_name)).getText().toString();
            String mobile = ((EditText) rootView.findViewById(R.id.ed_mobile)).getText().toString();
            String email = ((EditText) rootView.findViewById(R.id.ed_email)).getText().toString();
            String password = ((EditText) rootView.findViewById(R.id.ed_password)).getText().toString();

            // Mobile, email and password are sent exactly as typed; trimming happens only inside
            // the checks and, for the name, inside splitName.
            List<CodeLabelPair> errors = validateInputs(name, mobile, email, password);
            if (errors.size() == 0) {
                // splitName returns null only for a blank name, which validateInputs has already
                // rejected, so names is non-null here. Example: "Ravi Kumar Rao" gives first name
                // "Ravi" and last name "Kumar Rao"; the single word "Ravi" takes the branch below.
                String[] names = splitName(name);
                String firstName;
                String lastName;
                if(names.length == 1) {
                    firstName = names[0];
                    // A one-word name still sends a last_name value of two spaces.
                    lastName = "  ";
                } else {
                    firstName = names[0];
                    lastName = names[1];
                }
                registerUser(firstName, lastName, mobile, email, password);
            } else {

                // Errors are listed in field order (name, mobile, email, password) and only the
                // first is toasted; every error is then marked on its own field. Example: an empty
                // name plus a four-character password toasts the name message and marks both
                // fields.
                AppUtils.showToast(getActivity(), errors.get(0).getLabel() + " ");

                for (CodeLabelPair codeLabelPair : errors) {
                    showFieldError(codeLabelPair);
                }
            }
        } else {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
    }

    /**
     * After trimming, splits on single spaces: the first piece becomes names[0] and all later
     * pieces are joined back with single spaces into names[1]. The array's length equals the piece
     * count, so only its first one or two slots are filled, and only those are read by the caller.
     */
    private String[] splitName(String fullName) {
        if(fullName != null && fullName.trim().length() > 0) {
            String[] values = fullName.trim().split(" ");
            int length = values.length;
            String[] names = new String[length];
            for (int i = 0 ; i < length; i++) {
                if(i == 0) {
                    names[0] = values[i];
                } else if(i == 1) {
                    names[1] = values[i];
                } else {
                    names[1] = names[1] + " " + values[i];
                }
            }
            return names;
        }
        return null;
    }

    /**
     * The pair's code is a view id, so the error lands on whichever EditText the check or the
     * server reply named.
     */
    private void showFieldError(CodeLabelPair codeLabelPair) {
        ((EditText) rootView.findViewById(codeLabelPair.getCode())).setError(codeLabelPair.getLabel());
    }

    private void addErrorClearingWatcher(int id) {
        final EditText editText = ((EditText) rootView.findViewById(id));
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Returns early while the field has text, so a shown error stays until the field
                // is emptied and is cleared only then.
                if(editText.getText().toString().length() > 0) {
                    return;
                }
                editText.setError(null);
            }
        });

    }

    /**
     * Builds a list with at most one entry per field, each pairing the field's view id with a
     * message; an empty list means every check passed. Format checks for mobile and email run only
     * when the field is non-blank, so a blank field gets the "enter" message rather than the
     * "valid" one.
     */
    private List<CodeLabelPair> validateInputs(String name, String mobile, String email,
                                               String password) {

        List<CodeLabelPair> errors = new ArrayList<CodeLabelPair>();
        if (name.trim().isEmpty()) {
            CodeLabelPair codeLabelPair = new CodeLabelPair(R.id.ed_name, getString(R.string.enter_name));
            errors.add(codeLabelPair);
        }
        if (mobile.trim().isEmpty() == true) {
            errors.add(new CodeLabelPair(R.id.ed_mobile, getString(R.string.enter_mobile_no)));
        } else if (AppUtils.isValidMobile(mobile) == false) {
            CodeLabelPair codeLabelPair = new CodeLabelPair(R.id.ed_mobile, getString(R.string.enter_valid_mobile_no));
            errors.add(codeLabelPair);
        }
        if (email.trim().isEmpty() == true) {
            CodeLabelPair codeLabelPair = new CodeLabelPair(R.id.ed_email, getString(R.string.enter_emailid));
            errors.add(codeLabelPair);
        } else if (AppUtils.isValidEmail(email) == false) {
            CodeLabelPair codeLabelPair = new CodeLabelPair(R.id.ed_email, getString(R.string.enter_valid_emailid));
            errors.add(codeLabelPair);
        }
        if (password.trim().isEmpty() == true) {
            CodeLabelPair codeLabelPair = new CodeLabelPair(R.id.ed_password, getString(R.string.enter_password));
            errors.add(codeLabelPair);
        } else if (password.trim().length() < 5) {
            CodeLabelPair codeLabelPair = new CodeLabelPair(R.id.ed_password, getString(R.string.enter_min_password_char));
            errors.add(codeLabelPair);
        }
        return errors;
    }

    private void registerUser(String firstName, String lastName, String phoneNumber, String emailId, String password) {
        showProgress("Loading...");
        // These params stay on the request; handleRegisterResponse reads email and phone_number
        // back from them rather than from the form.
        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("phone_number", phoneNumber);
        params.put("email", emailId);
        params.put("password", password);
        // The email is saved before the request is sent, so it is stored whatever the server
        // answers.
        AppUtils.savePreference(DeekshapalApplication.getAppContext(), "email", emailId);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.endpointFor(UrlType.MANUAL_REGISTRATION));
        request.setMethod(Request.Method.POST);
        request.setParams(params);
        request.setApiVersion(3);
        request.setResponse(new OtpVerifyResponse());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The reply is handled before progress is hidden; hideProgress still runs when the
                // handler returns early for a detached fragment.
                handleRegisterResponse(request);
                hideProgress();
            }
        });

        new ApiClient().execute(request);

    }

    private void handleRegisterResponse(ApiRequest request) {
        // Once the fragment is no longer added, getActivity() can return null and the activity
        // casts below would fail, so the reply is dropped.
        if(!isAdded()){
            return;
        }
        // A status of 0 with isSuccess false shows nothing.
        if(request.getStatus() == 0) {
            if(request.getResponse().isSuccess() == true) {
                OtpVerifyResponse response = (OtpVerifyResponse)request.getResponse();
                // When otp (phone confirmed) is false, the user goes to phone registration with
                // the email and phone read back from the request params. When it is true with a
                // token, the user is logged in; when it is true without a token, nothing happens.
                if(response.getData().isOtp() == false) {
                    ((AuthenticationActivity) getActivity()).showPhoneRegistration(request.getParams().get("email"), request.getParams().get("phone_number"));
                } else {
                    if(response.getData().getToken() != null) {
                        AppUtils.showToast(getActivity(), "" + response.getData().getMessage());
                        ((AuthenticationActivity) getActivity()).handleLogin(response.getData().getToken());

                        // The completion event is logged only on this token path, after the token
                        // has been handed to the activity.
                        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.ACTIONCOMPLETED,
                                AnalyticsTracker.buildProperties(MixpanelEvents.ACTIONCOMPLETED, "Email registration Completed without Phone Verification or Existing user"));
                    }
                }
            }
        } else {
            // Any non-zero status lands here; with no response object at all, nothing is shown.
            ApiResponse apiResponse = request.getResponse();
            if(apiResponse != null) {
                if(apiResponse.getError() != null && apiResponse.getError().getDetails() != null && apiResponse.getError().getDetails().get("errorMessage") != null) {

                    String message = null;
                    // The errorMessage detail is handed to DeviceUtils.parseJson; when that yields
                    // a model, the first entry of its email list and of its phone list is marked
                    // on the email and mobile fields.
                    ContactInfoModel contactInfoModel = DeviceUtils.parseJson(apiResponse.getError().getDetails().get("errorMessage"));
                    if(contactInfoModel != null) {
                        if(contactInfoModel.getEmails() != null && contactInfoModel.getEmails().size() > 0) {
                            message = contactInfoModel.getEmails().get(0);
                            CodeLabelPair codeLabelPair = new CodeLabelPair(R.id.ed_email, contactInfoModel.getEmails().get(0));
                            showFieldError(codeLabelPair);
                        }
                        if(contactInfoModel.getPhoneNumbers() != null && contactInfoModel.getPhoneNumbers().size() > 0) {
                            // message only records that some field error was marked and is never
                            // displayed; any non-null value suppresses the toast below.
                            message = message + "&" + contactInfoModel.getPhoneNumbers().get(0);
                            CodeLabelPair codeLabelPair = new CodeLabelPair(R.id.ed_mobile, contactInfoModel.getPhoneNumbers().get(0));
                            showFieldError(codeLabelPair);
                        }
                    }
                    // Reached when parsing gave no model or both lists were empty; the raw
                    // errorMessage is toasted instead.
                    if(message == null) {
                        String errorMessage = apiResponse.getError().getDetails().get("errorMessage");
                        AppUtils.showToast(getActivity(), errorMessage + "");
                    }

                } else {
                    String message = request.getMessage();
                    AppUtils.showToast(getActivity(), message + "");
                }
            }
        }
    }

    private void openPhoneVerification(String email, String phoneNumber, String digitId) {
        AuthenticationActivity activity = ((AuthenticationActivity) getActivity());
        activity.showPhoneVerification(email, phoneNumber, digitId);
    }

    /**
     * Posts email, phone number and digit id to the phone-verification endpoint, expecting a
     * TokenResponse; the reply goes to handleVerificationResponse, then progress is hidden.
     */
    private void requestPhoneVerification(String email, String phoneNumber, String digitId) {
        showProgress("Loading...");
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("phone_number", phoneNumber);
        params.put("digit_id", digitId);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.endpointFor(UrlType.PHONE_VERIFICATION));
        request.setMethod(Request.Method.POST);
        request.setResponse(new TokenResponse());
        request.setParams(params);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleVerificationResponse(request);
                hideProgress();
            }
        });
        new ApiClient().execute(request);
    }

    private void handleVerificationResponse(ApiRequest request) {
        AppUtils.log(request.getMessage());
        // Status 0 is read as a verified phone: the token is handed to the activity for login and
        // the completion event is logged.
        if(request.getStatus() == 0) {
            TokenResponse response = (TokenResponse)request.getResponse();
            ((AuthenticationActivity)getActivity()).handleLogin(response.getData().getToken());

            AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.ACTIONCOMPLETED,
                    AnalyticsTracker.buildProperties(MixpanelEvents.ACTIONCOMPLETED, "Digits Verification and registration Completed"));
        } else {
            // The request's message is the fallback, replaced by the errorMessage detail whenever
            // the response carries an error.
            String message = request.getMessage();
            ApiResponse apiResponse = request.getResponse();
            if(apiResponse != null) {
                if(apiResponse.getError() != null) {
                    String errorMessage = apiResponse.getError().getDetails().get("errorMessage");
                    message = "" + errorMessage;
                }
            }
            AppUtils.showToast(getActivity(), message);
        }
    }

    /**
     * The rootView check makes this do nothing before createContentView has run.
     */
    private void showProgress(String message) {
        if(rootView != null) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if(rootView != null) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
        }
    }

}
