/*
 * Runs checkout for one program. It reads the program name, id and cost from the intent, shows the
 * price, and starts a flow based on the chosen radio button. The net-banking path chains
 * asynchronous steps: fetch the profile, build paymentParams, post them to get server-computed
 * hashes, then open the PayU UI with request code 100. The card path opens CcDcActivity with
 * request code 1111. paymentParams is shared state written by buildPaymentParams and read later by
 * requestPaymentHashes and launchPayu, so that order must hold; both flows report back through
 * onActivityResult.
 */
package com.vallenix.deekshapal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.vallenix.deekshapal.utility.UrlType;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.payuui.Activity.PayUBaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.KeyData;
import unnamed.KeyResponse;
import unnamed.ProfileModel;
import unnamed.VolleySingleton;

public class SusbscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int SUBSCRIPTION_REQUEST_CODE = 1110;
    /**
     * Sent both in the payment params and in the hash request, so the server hashes over the same
     * key PayU receives.
     */
    private static final String MERCHANT_KEY = "YOUR_PAYU_MERCHANT_KEY";
    private static final String TAG = SusbscriptionActivity.class.getSimpleName();
    PaymentParams paymentParams;
    private ProgressDialog progressDialog;
    /**
     * The "-1" defaults act as markers that readIntentExtras checks before the screen is used.
     */
    private String cost = "-1";
    private String programName = "";
    private String programId = "-1";
    private String extraInfo = null;


    /**
     * All three values travel as strings under the keys that readIntentExtras reads back.
     */
    public static Intent newIntent(Context context, String programName, String programId, String cost) {
        Intent intent = new Intent(context, SusbscriptionActivity.class);
        intent.putExtra("Program_Name", programName);
        intent.putExtra("Program_ID", programId);
        intent.putExtra("COST", cost);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payu);
        readIntentExtras();
        setupToolbar();
        bindPriceView();
    }

    /**
     * Builds "name: Rs cost" and colours only the price part. For "Physics" and "499", the span
     * runs from length 15 minus 6, which is index 9, to the end, covering "Rs 499".
     */
    private void bindPriceView() {
        TextView priceView = (TextView) findViewById(R.id.price_course_tv);
        String priceLbl = programName + ": ";
        String price = "Rs " + cost;
        SpannableStringBuilder s = new SpannableStringBuilder(priceLbl);
        s.append(price);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.test_correct_indicator)), s.length() - price.length(), s.length(), 0);
        priceView.setText(s);

        findViewById(R.id.place_order_tv).setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar mCustomToolbar = (Toolbar) findViewById(R.id.subscription_toolbar);
        setSupportActionBar(mCustomToolbar);
        ImageView closingImg = (ImageView) mCustomToolbar.findViewById(R.id.img_close_btn);
        closingImg.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        closingImg.setOnClickListener(this);
        closingImg.setVisibility(View.VISIBLE);
    }

    /**
     * A program id or cost equal to "-1" shows a toast and finishes the activity.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        if (i != null) {
            programName = i.getStringExtra("Program_Name");
            programId = i.getStringExtra("Program_ID");
            cost = i.getStringExtra("COST");
        }
        if (programId.equals("-1") || cost.equals("-1")) {
            AppUtils.showToast(DeekshapalApplication.getAppContext(), "Invalid program or cost!");
            finish();
        }
    }

    /**
     * The spinner shown here is hidden when the profile request fails or after the PayU screen is
     * launched.
     */
    private void startPayment() {
        findViewById(R.id.pb_payu).setVisibility(View.VISIBLE);
        fetchUserProfile();
    }

    /**
     * Authenticated GET against API version 3, parsed into ProfileModel; the result feeds
     * buildPaymentParams.
     */
    private void fetchUserProfile() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.endpointFor(UrlType.PROFILE));
        request.setMethod(Request.Method.GET);
        request.setResponse(new ProfileModel());
        request.setRequiresAuth(true);
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleProfileResponse(response);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * On failure the spinner is hidden and the server's errorMessage detail is shown, if one is
     * present.
     */
    private void handleProfileResponse(ApiRequest response) {
        AppUtils.log(response.getMessage());
        if (response.getStatus() == 0) {
            buildPaymentParams((ProfileModel) response.getResponse());
        } else {
            findViewById(R.id.pb_payu).setVisibility(View.GONE);
            String message = response.getMessage();
            ApiResponse rsp = response.getResponse();
            if (rsp != null && rsp.getError() != null) {
                String error = "" + rsp.getError().getDetails().get("errorMessage");
                AppUtils.showToast(this, error);
            }
        }
    }

    /**
     * The email comes from stored preferences, not from the profile, and an empty one ends
     * checkout. A null profile falls back to the name "Unknown" and an empty phone.
     */
    private void buildPaymentParams(ProfileModel profile) {
        String email = AppUtils.getPreference(DeekshapalApplication.getAppContext(), "email");
        String token = AppUtils.getPreference(DeekshapalApplication.getAppContext(), "user_token");

        if (TextUtils.isEmpty(email)) {
            AppUtils.showToast(getApplicationContext(), "Email ID is not available for payment");
            finish();
            return;
        }
        String name = profile != null ? profile.getFirstName() : "Unknown";
        String phone = profile != null ? profile.getPhone() : "";

        paymentParams = new PaymentParams();
        paymentParams.setKey(MERCHANT_KEY);
        paymentParams.setProductInfo(programName != null ? programName : "NA");
        paymentParams.setAmount(cost);
        paymentParams.setFirstName(name);
        paymentParams.setPhone(phone);
        paymentParams.setEmail(email);
        /*
         * Transaction Id should be kept unique for each transaction.
         * */
        paymentParams.setTxnId("" + System.currentTimeMillis());

           /*
         * Surl --> Success url is where the transaction response is posted by PayU on successful transaction
         * Furl --> Failure url is where the transaction response is posted by PayU on failed transaction
         * */
        paymentParams.setSurl("http://api.service.example/transaction/success");
        paymentParams.setFurl("http://api.service.example/transaction/failure");

        // udf1 carries the stored user token and udf2 the program id, so both travel with the
        // transaction; they are copied verbatim into the hash request below.
        paymentParams.setUdf1(token);
        paymentParams.setUdf2(programId);
        paymentParams.setUdf3("");
        paymentParams.setUdf4("");
        paymentParams.setUdf5("");
        paymentParams.setUserCredentials("default");

        requestPaymentHashes();
    }

    /**
     * Requests the payment hashes from the server.
     */
    private void requestPaymentHashes() {
        // Each field is taken from paymentParams, so the hashes match what the PayU screen later
        // submits as long as paymentParams is not changed between here and launchPayu.
        Map<String, String> params = new HashMap<>();
        params.put("key", paymentParams.getKey());
        params.put("trans_id", paymentParams.getTxnId());
        params.put("amount", paymentParams.getAmount());
        params.put("email", paymentParams.getEmail());
        params.put("product_info", paymentParams.getProductInfo());
        params.put("first_name", paymentParams.getFirstName());
        params.put("udf1", paymentParams.getUdf1());
        params.put("udf2", paymentParams.getUdf2());
        params.put("udf3", paymentParams.getUdf3());
        params.put("udf4", paymentParams.getUdf4());
        params.put("udf5", paymentParams.getUdf5());
        params.put("user_credentials", paymentParams.getUserCredentials());

        ApiRequest request = new ApiRequest();
        // POSTs to the transaction details endpoint on API version 3; unlike the profile request,
        // it does not call setRequiresAuth.
        request.setUrl(ApiUrls.transactionDetailsUrl());
        request.setMethod(Request.Method.POST);
        request.setResponse(new KeyResponse());
        request.setParams(params);
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleHashResponse(response);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * A response header whose name contains "Enrolled" with a value that parses as true ends
     * checkout with a toast. The hash handling below still runs, but launchPayu checks isFinishing
     * and so does not open PayU. The server fields map as follows: webkey2 to the VAS hash, key to
     * the payment hash, and webkey1 to the payment-related-details hash.
     */
    private void handleHashResponse(ApiRequest response) {
        AppUtils.log(response.getMessage());
        if (response.getStatus() == 0) {
            Map<String, String> respHeaders = response.getHeaders();
            for (Map.Entry<String, String> entry : respHeaders.entrySet()) {
                if (entry.getKey().contains("Enrolled") && Boolean.parseBoolean(entry.getValue())) {
                    AppUtils.showToast(getApplicationContext(), "You have already purchased this product!!!");
                    finish();
                }
            }
            KeyResponse data = (KeyResponse) response.getResponse();
            if (data != null && data.getData() != null) {
                KeyData key = data.getData();
                PayuHashes hashes = new PayuHashes();
                hashes.setVasForMobileSdkHash(key.getWebkey2());
                hashes.setPaymentHash(key.getKey());
                hashes.setPaymentRelatedDetailsForMobileSdkHash(key.getWebkey1());
                launchPayu(hashes);
            } else {
                AppUtils.showToast(this, "Couldn't process the transaction");
            }
        } else {
            String message = response.getMessage();
            ApiResponse rsp = response.getResponse();
            // Prefers the server's errorMessage detail over the request message when an error body
            // exists.
            message = rsp != null && rsp.getError() != null ? "" + rsp.getError().getDetails().get("errorMessage") : message;
            AppUtils.showToast(this, message);
            finish();
        }
    }


    /**
     * Any result other than RESULT_CANCELED (0) clears the Volley cache, so later requests fetch
     * fresh data. Code 100 is the PayU screen, which finishes this activity only when it returned
     * data. Code 1111 is the card flow, which finishes only on RESULT_OK and otherwise stays to
     * allow another try.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != 0) {
            VolleySingleton.getInstance(this).getRequestQueue().getCache().clear();
        }
        switch (requestCode) {
            case 100:
                if (data != null) {
                    finish();
                }
                break;
            case 1111:
                if (resultCode == RESULT_OK) {
                    AppUtils.showToast(getApplicationContext(), "Transaction successful");
                    finish();
                } else {
                    AppUtils.showToast(getApplicationContext(), "Transaction failed");
                }

        }
    }

    /**
     * Launching is skipped once the activity is finishing. The config, params and hashes are
     * passed under the extra keys the PayU screen reads, and the result comes back under code 100.
     */
    public void launchPayu(PayuHashes payuHashes) {
        if (!this.isFinishing()) {
            Intent intent = new Intent(this, PayUBaseActivity.class);
            PayuConfig config = new PayuConfig();
            config.setEnvironment(0);
            intent.putExtra("payuConfig", config);
            intent.putExtra("payment_params", paymentParams);
            intent.putExtra("payu_hashes", payuHashes);
            startActivityForResult(intent, 100);
            findViewById(R.id.pb_payu).setVisibility(View.GONE);
        }
    }

    /**
     * Reuses one dialog for the activity's lifetime and only updates its message.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Shows the waiting dialog and sends the request; the dialog stays up until hideProgress is
     * called.
     */
    private void runRequestWithWait(ApiRequest request) {
        showProgress("Please wait till the transaction is completed");
        new ApiClient().execute(request);
    }

    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TAG);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close_btn:
                onBackPressed();
                break;

            case R.id.place_order_tv:
                submitOrder();
                break;
        }


    }

    /**
     * Net banking goes through the profile and hash chain, while card goes straight to
     * CcDcActivity. With no option checked, the group reports -1 and only a toast is shown.
     */
    private void submitOrder() {
        switch (((RadioGroup) findViewById(R.id.layout_payment_method)).getCheckedRadioButtonId()) {
            case R.id.btn_netbank:
                startPayment();
                break;

            case R.id.btn_cc_dc:
                startCcDcPayment();
                break;

            default:
                AppUtils.showToast(getApplicationContext(), "Please select an option");
                break;
        }
    }

    /**
     * Only the program id is passed on, and the outcome is handled under request code 1111.
     */
    private void startCcDcPayment() {
        startActivityForResult(CcDcActivity.newIntent(this, programId), 1111);
    }
}
