/*
 * Signs the user in with email and password, or hands off to the forgot-password flow. A sign-in
 * click goes to submitLogin. It checks the network, then either routes straight on when the API is
 * marked unavailable, or validates both fields and calls requestLogin. requestLogin saves the
 * email as a preference and posts the credentials. It shows an inline progress container from the
 * layout rather than a dialog. The callback hides that container and passes the request to
 * handleLoginResponse. That method reads the email back from the request params when no token is
 * returned, so the "email" key is shared by both methods.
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
import com.vallenix.deekshapal.utility.UrlType;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.AuthResponse;
import unnamed.CodeLabelPair;

public class LoginFragment extends BaseAccountsFragment implements View.OnClickListener
{

    private View rootView;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View createContentView()
    {
        // bindViews uses rootView, so it has to be assigned first.
        rootView = inflateLayout(R.layout.fragment_login);
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // In debug mode both fields are filled with fixed values. This runs after the view exists,
        // because it looks the fields up through rootView.
        if(AppUtils.isDebugMode) {
            ((EditText) rootView.findViewById(R.id.ed_email)).setText("demo.user@mail.example");
            ((EditText) rootView.findViewById(R.id.ed_password)).setText("password-placeholder");
        }
    }

    private void bindViews()
    {
        rootView.findViewById(R.id.tv_sigin_in).setOnClickListener(this);
        rootView.findViewById(R.id.tv_forgot_pwd).setOnClickListener(this);
        attachErrorWatchers();
    }

    private void attachErrorWatchers()
    {
        // Both inputs get a watcher that clears their error when they are emptied.
        addClearErrorWatcher(R.id.ed_email);
        addClearErrorWatcher(R.id.ed_password);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_forgot_pwd:
            {
                openForgotPassword();
                break;
            }

            case R.id.tv_sigin_in:
            {
                submitLogin();
                break;
            }

            default:
                break;
        }
    }

    private void openForgotPassword()
    {
        // Whatever is typed, possibly nothing, is passed to the host's forgot-password screen
        // without validation.
        String emailId = ((EditText) rootView.findViewById(R.id.ed_email)).getText().toString();

        if (emailId.isEmpty())
            emailId = "";

        ((AuthenticationActivity) getActivity()).showForgotPassword(emailId);
    }


    private void submitLogin()
    {
        if (!AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext()))
        {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
        else
        {
            String emailId = ((EditText) rootView.findViewById(R.id.ed_email)).getText().toString();
            String pwd = ((EditText) rootView.findViewById(R.id.ed_password)).getText().toString();

            // This check comes after the network check. When it is set, validation and the request
            // are skipped and routing happens with an empty token.
            if (AppUtils.isApiUnavailable)
            {
                AppUtils.showToast(getActivity(), "API UNAVAILABLE BUILD");
                ((AuthenticationActivity)getActivity()).routeAfterLogin("", true);

            }
            else
            {
                // Invalid input shows both the per-field errors and a general toast.
                if (validateInputs(emailId, pwd)) {
                    requestLogin(emailId, pwd);
                } else {
                    AppUtils.showToast(getActivity(), "Please Fill the Mandatory Fields");
                }
            }
        }

    }


    /**
     * Returns true only when collectErrors is empty; otherwise every error is set on its field.
     * Example: blank email and blank password give two errors, both shown, and false.
     */
    private boolean validateInputs(String emailId, String pwd)
    {
        Boolean isFormValid = false;
        List<CodeLabelPair> errors = collectErrors(emailId, pwd);
        if (errors.size() == 0)
        {
            isFormValid = true;
        }
        else
        {

            for (CodeLabelPair code : errors)
            {
                showFieldError(code);
            }

        }
        return isFormValid;
    }


    private void showFieldError(CodeLabelPair errorCode)
    {
        EditText editText = (EditText) rootView.findViewById(errorCode.getCode());
        editText.setError(errorCode.getLabel());
    }

    /**
     * The email gets at most one error: blank first, then format. The password is checked
     * independently and only for being blank after trimming. Example: a password of "  " adds
     * enter_password whatever the email is.
     */
    private List<CodeLabelPair> collectErrors(String emailId, String pwd)
    {
        List<CodeLabelPair> errorCodes = new ArrayList<CodeLabelPair>();

        if (emailId.trim().isEmpty())
        {
            errorCodes.add(new CodeLabelPair(R.id.ed_email, getString(R.string.enter_emailid)));
        }
        else if (!AppUtils.isValidEmail(emailId))
        {
            errorCodes.add(new CodeLabelPair(R.id.ed_email, getString(R.string.enter_valid_emailid)));
        }

        if (pwd.trim().isEmpty())
        {
            errorCodes.add(new CodeLabelPair(R.id.ed_password, getString(R.string.enter_password)));
        }

        return errorCodes;
    }


    /**
     * Clears the field's error once its text becomes empty; non-empty edits are left to the
     * platform.
     */
    private void addClearErrorWatcher(int resId)
    {
        final EditText editText = (EditText) rootView.findViewById(resId);
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(editText.getText().toString().length() <= 0)
                {
                    editText.setError(null);
                }
            }

        });
    }



    /**
     * The email is saved as a preference before the request is sent, so it is stored whether or
     * not the login succeeds.
     */
    private void requestLogin(String emailId, String pwd)
    {
        showProgress("Loading...");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("email", emailId);
        params.put("password", pwd);

        AppUtils.savePreference(DeekshapalApplication.getAppContext(),"email",emailId);

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.endpointFor(UrlType.LOGIN));
        request.setMethod(Request.Method.POST);
        request.setResponse(new AuthResponse());
        request.setParams(params);
        // The credentials are sent as a POST against API version 3. An AuthResponse is attached,
        // and handleLoginResponse casts the filled response back to that type.
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The progress container is hidden before the isAdded check, so it is cleared even
                // if the fragment is no longer attached.
                hideProgress();
                handleLoginResponse(request);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * A status of zero is the reply path. A token routes onward; no token opens phone
     * registration with the sent email. The server message is toasted in both cases.
     */
    private void handleLoginResponse(ApiRequest request) {
        // The request message is logged whether or not the fragment is still attached.
        AppUtils.log(request.getMessage());
        if (isAdded())
        {
            if (request.getStatus() == 0)
            {
                AuthResponse authResponse = (AuthResponse) request.getResponse();
                if (authResponse.getData() != null)
                {
                    // With no token, phone registration opens with the email taken from the
                    // request params and null as the second argument.
                    if (authResponse.getData().getToken() != null)
                    {
                        ((AuthenticationActivity)getActivity()).routeAfterLogin(authResponse.getData().getToken(), true);
                    }
                    else
                    {
                        ((AuthenticationActivity)getActivity()).showPhoneRegistration(request.getParams().get("email"),null);
                    }

                    // The server message is toasted after the routing call in both branches.
                    AppUtils.showToast(getActivity(), authResponse.getData().getMessage());
                }
            }
            else
            {
                // The request message is the fallback when there is no error payload.
                String message = request.getMessage();
                ApiResponse errorResponse = request.getResponse();
                // An error object in the response replaces the fallback with the "errorMessage"
                // entry of its details.
                if (errorResponse != null && errorResponse.getError() != null)
                {
                    message = "" + errorResponse.getError().getDetails().get("errorMessage");
                }
                AppUtils.showToast(getActivity(), message);
            }
        }
    }


    private void showProgress(String msg)
    {
        // The null check covers calls made before the view is created; the message argument is not
        // shown anywhere.
        if(rootView != null){
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
        }

    }


    private void hideProgress()
    {

        // Hides the layout's progress container; does nothing if the view was never created.
        if(rootView != null){
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
        }
    }




}
