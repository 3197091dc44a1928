/*
 * Runs a card payment inside a WebView. The program id and the Base64-encoded email are posted to
 * the payment page, and the activity finishes with RESULT_OK or RESULT_CANCELED when the page
 * redirects to the success or failure address. Callers start it for a result using requestCode and
 * read that result code. With no stored email it shows a toast and finishes at once without
 * setting a result, which the caller receives as RESULT_CANCELED.
 */
package com.vallenix.deekshapal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.UnsupportedEncodingException;

import unnamed.AppUtils;

public class CcDcActivity extends AppCompatActivity {

    public static final int requestCode = 1111;
    private CircularProgressView progressView;
    private boolean exitRequested = false;
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public static Intent newIntent(Context context, String programId) {
        Intent intent = new Intent(context, CcDcActivity.class);
        intent.putExtra("Program_ID", programId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_dc);

        String programId = getIntent().getStringExtra("Program_ID");
        String email = AppUtils.getPreference(DeekshapalApplication.getAppContext(), "email");
        if (TextUtils.isEmpty(email)) {
            AppUtils.showToast(getApplicationContext(), "Email ID is not available for payment");
            finish();
        } else {
            // Hashes the email joined with the current time in milliseconds, so two calls for the
            // same email give different values.
            String transactionId = AppUtils.computeHash(email + System.currentTimeMillis());
            // progressView is assigned only on this branch, which is why setProgressVisibility
            // checks it for null.
            progressView = (CircularProgressView) findViewById(R.id.pb_mastercard);

            loadPaymentPage(programId, email, transactionId);
        }
    }

    private void loadPaymentPage(String programId, String email, String transactionId) {
        try {
            WebView webView = (WebView) findViewById(R.id.webview_page);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setWebViewClient(new WebViewClient() {
                // Finishes with the payment result once the server redirects to a result page
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Log.d("payu", "url on overriding : " + url);

                    // Matching is by substring, so a result address followed by a query string
                    // still matches. Every other URL loads in this same WebView, and returning
                    // true keeps an outside browser from opening.
                    if (url.contains("http://api.payments.example/transaction-info/Transaction_Successful")) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (url.contains("http://api.payments.example/transaction-info/Transaction_Failure")) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                    else
                        view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    setProgressVisibility(View.GONE);
                }
            });

            String programIdParam = "program_id=" + programId;
            String transactionParam = "&transaction_id=" + Base64.encodeToString(email.getBytes("UTF-8"), Base64.NO_WRAP);
            webView.postUrl("https://api.payments.example/transaction/card", (programIdParam + transactionParam).getBytes("UTF-8"));
            setProgressVisibility(View.VISIBLE);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setProgressVisibility(int visibility) {
        if (progressView != null)
            progressView.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // The first Back only sets the flag and shows a toast. The flag is never reset, so any
        // later Back leaves, however long afterwards.
        if (!exitRequested) {
            exitRequested = true;
            AppUtils.showToast(getApplicationContext(), "Please click BACK again to exit");
        } else
            super.onBackPressed();
    }
}
