/*
 * Asks for a mobile number to attach to an email account, checks it locally, and posts the email
 * and number to the phone-add endpoint. The arguments carry the email and, optionally, a number
 * that prefills the field. setMobileText writes into mobileField, so bindViews must have run
 * before readArguments. On success the activity moves to phone verification, using the email and
 * number read back from the request's params. On failure the error text is either parsed for a
 * phone number to show on the field or shown as a toast.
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
import unnamed.ContactInfoModel;
import unnamed.DeviceUtils;
import unnamed.OtpResponse;

/**
 * Phone Registration Screen
 */
public class PhoneRegistrationFragment extends BaseAccountsFragment implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private String email;
    private View rootView;
    private TextView continueButton;
    private EditText mobileField;

    /**
     * Stores a false login-type flag beside the email; a non-empty phone number is used to prefill
     * the mobile field.
     */
    public static PhoneRegistrationFragment newInstance( String email ,String phoneno) {
        Bundle args = new Bundle();
        args.putBoolean( "deeksha_login_type", false );
        args.putString( "email", email );
        args.putString( "phone_number",phoneno );

        PhoneRegistrationFragment fragment = new PhoneRegistrationFragment();
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * Without a phone number the mobile field keeps the layout's initial text.
     */
    public static PhoneRegistrationFragment newInstanceWithEmail( String email ) {
        Bundle args = new Bundle();
        args.putBoolean( "deeksha_login_type", false );
        args.putString( "email", email );

        PhoneRegistrationFragment fragment = new PhoneRegistrationFragment();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected View createContentView() {
        rootView = inflateLayout( R.layout.fragment_mobile_add );
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        readArguments( getArguments());
    }

    private void bindViews() {

        continueButton = (TextView) rootView.findViewById( R.id.tv_continue);
        mobileField = (EditText) rootView.findViewById( R.id.ed_mobile );
        continueButton.setOnClickListener(this);
        setToolbarTitleRes( R.string.your_mobile_no_text );
        attachErrorWatchers();
    }

    private void setMobileText(String mobileNo) {
        mobileField.setText(mobileNo);
    }

    private void readArguments( Bundle args ) {
        if ( args == null ) {
            return;
        }

        // email is read even when absent, leaving it null, and is then sent as a null email param.
        email = args.getString( "email" );
        // Only a present, non-empty number prefills the field.
        if ( args.containsKey( "phone_number" ) && !args.getString("phone_number").isEmpty()) {
            setMobileText(args.getString( "phone_number" ));
        }
    }

    private void attachErrorWatchers() {
        addClearErrorWatcher( R.id.ed_mobile );
    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.tv_continue:
                // With skipValidation set, tapping continue does nothing at all.
                if(!AppUtils.skipValidation) {
                    onContinueClicked();
                }
                break;
        }
    }

    private void onContinueClicked() {
        // Without a network only a message is shown; the field is not validated.
        if(!AppUtils.isNetworkAvailable( DeekshapalApplication.getAppContext()) )
        {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
        else {
            submitMobile();
        }
    }

    private List<CodeLabelPair> validateMobile( String mobile ) {
        List<CodeLabelPair> errors = new ArrayList<CodeLabelPair>();

        // A blank entry gets the "enter mobile" error; anything else must pass
        // AppUtils.isValidMobile. At most one error is ever returned.
        if ( mobile.trim().isEmpty() ) {
            errors.add( new CodeLabelPair( R.id.ed_mobile, getString( R.string.enter_mobile_no ) ) );
        } else if ( !AppUtils.isValidMobile(mobile)) {
            errors.add( new CodeLabelPair( R.id.ed_mobile, getString( R.string.enter_valid_mobile_no) ) );
        }

        return errors;
    }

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
                // The error is cleared only once the field becomes empty; partial edits keep it.
                int length = editText.getText().toString().length();
                if(length<=0)
                    editText.setError( null );
            }
        } );
    }

    private void showFieldError(CodeLabelPair data) {
        EditText tView = (EditText)rootView.findViewById( data.getCode() );
        tView.setError( data.getLabel() );
    }

    private void submitMobile() {
        String mobileNo = mobileField.getText().toString();
        // A request is sent only when validation returns no errors; otherwise each error is set on
        // its field.
        List<CodeLabelPair> errors = validateMobile(mobileNo);
        if (errors.size() == 0) {
            addPhone( email, mobileNo );
        } else {
            for (CodeLabelPair e : errors) {
                showFieldError(e);
            }
        }
    }
    private void onAddPhoneResponse(ApiRequest request){
        // Responses that arrive after the fragment is detached are ignored, since getActivity()
        // would be null.
        if(isAdded()) {
            if (request.getStatus() == 0) {
                OtpResponse response = (OtpResponse) request.getResponse();
                // Success with null data shows nothing and stays on this screen.
                if (response.getData() != null) {
                    AppUtils.showToast(getActivity(), response.getData().getMessage());
                    AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.ACTIONCOMPLETED,
                            AnalyticsTracker.buildProperties(MixpanelEvents.ACTIONCOMPLETED, "Phone Number added"));
                    ((AuthenticationActivity) getActivity()).showPhoneVerificationWithDefault(request.getParams().get("email"), request.getParams().get("phone_number"));

                }
            } else {
                ApiResponse response = request.getResponse();
                if (response.getError() != null && response.getError().getDetails() != null &&
                        response.getError().getDetails().get("errorMessage") != null) {
                    String msg = null;

                    // If the parsed error lists phone numbers, the first one becomes the field
                    // error and msg is no longer null, so no toast is shown. Otherwise the raw
                    // errorMessage is shown as a toast.
                    ContactInfoModel data = DeviceUtils.parseJson(response.getError().getDetails().get("errorMessage"));

                    if (data != null && data.getPhoneNumbers() != null && data.getPhoneNumbers().size() > 0) {
                        msg = msg + "&" + data.getPhoneNumbers().get(0);
                        CodeLabelPair errorData = new CodeLabelPair(R.id.ed_mobile, data.getPhoneNumbers().get(0));
                        showFieldError(errorData);
                    }
                    if (msg == null) {
                        msg = response.getError().getDetails().get("errorMessage");
                        AppUtils.showToast(getActivity(), "" + msg);
                    }
                } else {
                    // Failures without error details fall back to the request's own message.
                    String msg = request.getMessage();
                    AppUtils.showToast(getActivity(), msg);
                }
            }
        }
    }
    private void addPhone(String email,String phoneNumber) {
        showProgress("Loading ...");

        Map<String, String> extras = new HashMap<String, String>();
        // Param names sent to the endpoint: email and phone_number.
        extras.put("email", email );
        extras.put( "phone_number", phoneNumber );

        final ApiRequest request = new ApiRequest();

        request.setUrl( ApiUrls.endpointFor(UrlType.PHONE_ADD));
        request.setParams( extras );
        request.setMethod(Request.Method.POST);
        request.setResponse( new OtpResponse());
        request.setApiVersion(3);

        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                AppUtils.log(  request.getMessage() );
                // The dialog is dismissed before the response is handled, so it is also closed
                // when the fragment is no longer added.
                hideProgress();
                onAddPhoneResponse(request);
            }
        });

        final ApiClient client = new ApiClient();

        client.execute(request);
    }
    private void showProgress(String msg){
        // Created lazily on the first request and reused for later submits.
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
