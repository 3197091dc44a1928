/*
 * Collects a new password, its confirmation and an OTP for the phone number given in the
 * arguments, checks them locally, and posts them to the reset-password endpoint. createContentView
 * inflates the layout and wires the button and the error-clearing watchers; readArguments then
 * stores the phone number. A click runs the network check, validation and request in that order,
 * unless AppUtils.skipValidation is set. On success the callback shows the server's message,
 * records an analytics event, and hands the activity to its splash screen. One progress dialog is
 * created lazily and reused.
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
import unnamed.CountedResponse;

/**
 * Password Reset Screen
 */
public class PasswordResetFragment extends BaseAccountsFragment implements View.OnClickListener {

    /**
     * Created on the first showProgress call and reused for later requests.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null if the arguments lacked the key, and is then sent as a null phone_number param.
     */
    private String phoneNumber;
    private View rootView;

    public static PasswordResetFragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        PasswordResetFragment fragment = new PasswordResetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected View createContentView() {
        rootView = inflateLayout( R.layout.fragment_password_reset );
        // bindViews looks views up through rootView, so rootView must already be assigned.
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        readArguments( getArguments());
    }

    private void bindViews() {

        View view =  rootView.findViewById(R.id.tv_resetpwd_btn);
        view.setOnClickListener( this );
        setToolbarTitleRes( R.string.reset_password_text );
        attachErrorWatchers();
    }

    private void readArguments( Bundle args ) {
        if ( args == null || !args.containsKey( "phone_number" ) ) {
            return;
        }

        phoneNumber = args.getString( "phone_number" );


    }

    private void attachErrorWatchers() {
        addClearErrorWatcher( R.id.ed_newpassword );
        addClearErrorWatcher( R.id.ed_confirm_password );
        addClearErrorWatcher( R.id.ed_otp );
    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.tv_resetpwd_btn:
                // With skipValidation set, the form is ignored and the activity returns to splash
                // without sending any request; the cast requires the host to be
                // AuthenticationActivity.
                if(AppUtils.skipValidation){
                    ( (AuthenticationActivity) getActivity() ).returnToSplash();
                }
                else {
                    onSubmitClicked();
                }
                break;
        }
    }

    private void onSubmitClicked() {
        // The fields are read only when a network is available; otherwise a message is shown and
        // nothing is validated.
        if(!AppUtils.isNetworkAvailable( DeekshapalApplication.getAppContext()) )
        {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
            return;
        }
        String password = ((EditText)rootView.findViewById( R.id.ed_newpassword) ).getText().toString();
        String confirmPassword = ((EditText)rootView.findViewById( R.id.ed_confirm_password ) ).getText().toString();
        String otpNo = ((EditText)rootView.findViewById( R.id.ed_otp ) ).getText().toString();

        if ( validate(password, confirmPassword, otpNo ) ) {
            resetPassword(phoneNumber,password,confirmPassword,otpNo);

        }
    }

    /**
     * Every collected error is shown, so several fields can be marked at once; the request is sent
     * only when the list is empty.
     */
    private boolean validate( String password, String confirmPassword, String otpNo ) {
        Boolean status = false;
        List<CodeLabelPair> errors = collectErrors(password, confirmPassword,otpNo);

        if ( errors.size() == 0 ) {
            status = true;
        } else {
            for ( CodeLabelPair e : errors ) {
                showFieldError( e );
            }
        }
        return status;
    }

    /**
     * Calls the activity's showSplash; the cast throws ClassCastException if the host is not
     * AuthenticationActivity.
     */
    private void returnToLogin() {
        ( (AuthenticationActivity) getActivity() ).showSplash();
    }

    /**
     * Length checks use trimmed text, so "  abcde " passes the five-character minimum and "abc"
     * fails it. The match check compares untrimmed text and runs only when both are non-empty. For
     * example, "  " and " " add a blank error and a mismatch error to the confirm field, and the
     * error set last is the one shown.
     */
    private List<CodeLabelPair> collectErrors( String password, String confirmPassword,String otpNo ) {
        List<CodeLabelPair> errors = new ArrayList<CodeLabelPair>();

        if ( password.trim().isEmpty() ) {
            errors.add( new CodeLabelPair( R.id.ed_newpassword, getString( R.string.enter_a_new_password ) ) );
        } else if ( !(password.trim().length() >= 5) ) {
            errors.add( new CodeLabelPair( R.id.ed_newpassword, getString( R.string.enter_min_password_char ) ) );
        }

        if ( confirmPassword.trim().isEmpty() ) {
            errors.add( new CodeLabelPair( R.id.ed_confirm_password, getString( R.string.enter_confirm_new_password ) ) );
        } else if ( !(confirmPassword.trim().length() >= 5) ) {
            errors.add( new CodeLabelPair( R.id.ed_confirm_password, getString( R.string.enter_min_password_char ) ) );
        }

        if (password.isEmpty() == false && confirmPassword.isEmpty() == false) {
            if(!password.equals(confirmPassword)){
                errors.add( new CodeLabelPair( R.id.ed_confirm_password, getString( R.string.password_donot_match) ) );
            }
        }
        // The OTP is checked only for being non-blank; its length and format are not checked.
        if ( otpNo.trim().isEmpty() ) {
            errors.add( new CodeLabelPair( R.id.ed_otp, getString( R.string.enter_valid_otp_no) ) );
        }



        return errors;
    }

    /**
     * The error is cleared only once the field is completely emptied; typing new text into a
     * marked field keeps the error until then.
     */
    private void addClearErrorWatcher(  final int viewId ) {
        final EditText editText = (EditText)rootView.findViewById( viewId );
        editText.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged( CharSequence charSequence, int start, int lengthBefore, int lengthAfter ) {

            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {
                int length = editText.getText().toString().length();
                if(length<=0)
                    editText.setError( null );
            }
        } );
    }

    private void showFieldError(CodeLabelPair data) {
        // The pair's code is a view id, so the error is attached to the EditText that produced it.
        EditText tView = (EditText)rootView.findViewById( data.getCode() );
        tView.setError( data.getLabel() );
    }

    private void onResetResponse(ApiRequest request){
        // The callback can arrive after the fragment is detached, when getActivity() would be
        // null; such responses are ignored.
        if(isAdded()) {
            if (request.getStatus() == 0) {
                // The cast holds because resetPassword registered a CountedResponse as the
                // response type.
                CountedResponse response = (CountedResponse) request.getResponse();

                AppUtils.showToast(getActivity(), response.getData().getMessage());
                AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.ACTIONCOMPLETED,
                        AnalyticsTracker.buildProperties(MixpanelEvents.ACTIONCOMPLETED, "Password Reset Completed"));
                returnToLogin();
            } else {
                ApiResponse response = request.getResponse();

                // A toast appears only when the error details contain errorMessage; any other
                // failure ends silently.
                if (response.getError() != null && response.getError().getDetails()!=null
                        && response.getError().getDetails().containsKey("errorMessage")) {
                    AppUtils.showToast(getActivity(), response.getError().getDetails().get("errorMessage"));
                }
            }
        }
    }

    private void resetPassword(String phoneNo,String password,String confirmPassword,String otpNo){
        showProgress("Loading ...");
        // Param names sent to the endpoint: phone_number, password, password_confirmation and
        // otp_code.
        Map<String, String> extras = new HashMap<String, String>();
        extras.put( "phone_number", phoneNo );
        extras.put( "password", password );
        extras.put( "password_confirmation", confirmPassword );
        extras.put( "otp_code", otpNo );


        final ApiRequest request = new ApiRequest();

        request.setUrl( ApiUrls.endpointFor(UrlType.RESET_PASSWORD));
        request.setParams( extras );
        request.setApiVersion(3);
        request.setMethod(Request.Method.POST);
        request.setResponse( new CountedResponse());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onResetResponse(request);
                // The dialog is dismissed after the response is handled, including when the
                // fragment is no longer added.
                hideProgress();
            }
        });
        final ApiClient client = new ApiClient();

        client.execute(request);
    }
    private void showProgress(String msg){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgress(){
        if(progressDialog != null)
            progressDialog.dismiss();
    }
}
