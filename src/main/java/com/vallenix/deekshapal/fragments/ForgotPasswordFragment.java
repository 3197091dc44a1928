/*
 * Takes a mobile number, checks it on the device, then posts it to the password-reset endpoint.
 * When the reply succeeds, the number goes to the hosting AuthenticationActivity's reset screen. A
 * submit click goes to submitForm. It checks the network, validates the field and shows any errors
 * on it, then calls requestPasswordReset. That method shows a progress dialog and sends a POST
 * ApiRequest. The request's callback hides the dialog and passes the request to handleResponse.
 * The "phone_number" key written into the request params is read back from the same request on
 * success, so both sides must use that key.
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
import unnamed.OtpVerifyResponse;

public class ForgotPasswordFragment extends BaseAccountsFragment implements View.OnClickListener
{

    private View rootView;

    public static ForgotPasswordFragment newInstance(String phone)
    {
        Bundle args = new Bundle();
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView()
    {
        // bindViews reads views through rootView, so the inflate must come first.
        rootView = inflateLayout(R.layout.fragment_forgot_password);

        bindViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    private void bindViews()
    {
        rootView.findViewById(R.id.tv_submit_btn).setOnClickListener(this);
        setToolbarTitleRes(R.string.forgot_your_password);
        // Only the mobile field gets a watcher; it is the only input this screen validates.
        attachErrorWatchers();
    }


    private void attachErrorWatchers()
    {
        addClearErrorWatcher(R.id.ed_mobile);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_submit_btn:
            {
                // With the API marked unavailable, the network check and validation are skipped
                // and the reset screen opens with a fixed value in place of the typed number.
                if (AppUtils.isApiUnavailable)
                {
                    showOtpScreen("demo.user@mail.example");
                }
                else
                {
                    submitForm();
                }
                break;
            }

            default:
                break;
        }
    }

    private void submitForm()
    {
        // Without a network nothing is read or validated; only the no-network message is shown.
        if (!AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext()))
        {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
        else
        {
            String mobile_no = ((EditText) rootView.findViewById(R.id.ed_mobile)).getText().toString();

            if (validateMobile(mobile_no))
            {
                requestPasswordReset(mobile_no);
            }
        }

    }

    /**
     * Returns true only when collectMobileErrors finds nothing. Otherwise each error is set on its
     * field and the request is not sent. Example: an empty field gives one enter_mobile_no error,
     * so this returns false.
     */
    private boolean validateMobile(String phone_no)
    {
        Boolean isFormValid = false;
        List<CodeLabelPair> errors = collectMobileErrors(phone_no);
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

    /**
     * Yields at most one error. A blank value is checked first, after trimming, and the format
     * check runs only when the value is not blank. Example: "   " trims to empty, so
     * enter_mobile_no is added and isValidMobile is never called.
     */
    private List<CodeLabelPair> collectMobileErrors(String phone_no)
    {
        List<CodeLabelPair> errorCodes = new ArrayList<CodeLabelPair>();

        if (phone_no.trim().isEmpty())
        {
            errorCodes.add(new CodeLabelPair(R.id.ed_mobile, getString(R.string.enter_mobile_no)));
        }
        else if (!AppUtils.isValidMobile(phone_no))
        {
            errorCodes.add(new CodeLabelPair(R.id.ed_mobile, getString(R.string.enter_valid_mobile_no)));
        }

        return errorCodes;
    }


    /**
     * The watcher clears the field's error once its text becomes empty. A non-empty edit leaves
     * the watcher doing nothing, so any earlier error message is left alone.
     */
    private void addClearErrorWatcher(int resId)
    {
        final EditText editText = (EditText) rootView.findViewById(resId);
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (editText.getText().toString().length() <= 0)
                {
                    editText.setError(null);
                }
            }

        });
    }

    /**
     * The pair's code is used as a view id and looked up inside rootView, so it must name an
     * EditText in this layout.
     */
    private void showFieldError(CodeLabelPair errorCode)
    {
        EditText editText = (EditText) rootView.findViewById(errorCode.getCode());
        editText.setError(errorCode.getLabel());
    }


    /**
     * The host activity is cast to AuthenticationActivity, so this fragment only works inside that
     * activity.
     */
    private void showOtpScreen(String phone_no)
    {
        ((AuthenticationActivity) getActivity()).showPasswordReset(phone_no);
    }


    /**
     * A status of zero is taken as the reply path and anything else as an error response.
     * Nothing happens once the fragment is detached, since the handlers need getActivity().
     */
    private void handleResponse(ApiRequest request)
    {
        if (isAdded())
        {
            if (request.getStatus() == 0)
            {
                OtpVerifyResponse response = (OtpVerifyResponse) request.getResponse();
                // A missing response or missing data ends handling silently, with no toast or
                // navigation.
                if (response != null)
                {
                    if (response.getData() != null)
                    {
                        // Tracking and navigation happen only when the reply reports success, but
                        // the server message below is toasted in either case.
                        if (response.isSuccess())
                        {
                            AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.ACTIONCOMPLETED, AnalyticsTracker.buildProperties(MixpanelEvents.ACTIONCOMPLETED, "Forgot Password request initiated."));
                            // The number is taken from the request's own params rather than the
                            // field, so the value sent is the value forwarded.
                            showOtpScreen(request.getParams().get("phone_number"));
                        }
                        AppUtils.showToast(getActivity(), response.getData().getMessage());
                    }
                }

            }
            else
            {
                ApiResponse response = request.getResponse();

                // An error is shown only when the details map holds an "errorMessage" entry. It
                // then appears both as a toast and as the mobile field's error. Any other error
                // payload produces no feedback.
                if (response.getError() != null && response.getError().getDetails() != null)
                {
                    if (response.getError().getDetails().size() > 0 && response.getError().getDetails().containsKey("errorMessage"))
                    {
                        AppUtils.showToast(getActivity(), response.getError().getDetails().get("errorMessage"));
                        showFieldError(new CodeLabelPair(R.id.ed_mobile, response.getError().getDetails().get("errorMessage")));
                    }
                }

            }
        }
    }


    private void requestPasswordReset(String phone_no)
    {
        // A POST is sent with one "phone_number" parameter against API version 3. An empty
        // OtpVerifyResponse is attached, and handleResponse later casts the filled response back
        // to that type.
        showProgress("Loading ...");

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phone_no);

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.endpointFor(UrlType.FORGET_PASSWORD));
        request.setParams(params);
        request.setMethod(Request.Method.POST);
        request.setResponse(new OtpVerifyResponse());
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback()
        {
            @Override
            public void onResponse(ApiRequest request)
            {
                // The dialog is hidden before the isAdded check in handleResponse, so it closes
                // even if the fragment has been detached.
                hideProgress();
                handleResponse(request);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * Created on first use and reused by later submits.
     */
    private ProgressDialog progressDialog;

    private void showProgress(String message)
    {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress()
    {
        // Dismisses only if the dialog was ever created; before the first request this is a no-op.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

}
