/*
 * Shows a document from a URL full screen by loading it through an online document viewer inside a
 * WebView, under a toolbar titled "Notes" whose up arrow finishes the activity. The URL arrives as
 * the intent extra set by newIntent; without it nothing loads. Touches are blocked until the first
 * page finishes, and then a script hides one element of the viewer page.
 */
package com.vallenix.deekshapal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PDFFullScreenActivity extends AppCompatActivity {
    private static final String urlStateTag = "url_state_tag";
    private static final String urlExtraTag = "url_extra_tag";
    private String url;
    /**
     * Set true by the first onPageFinished and never reset, so touches stay enabled for every
     * later load.
     */
    private boolean pageFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdffull_screen);

        setupToolbar(findToolbar());
        loadUrlFromIntent(getIntent());
    }

    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.tool_bar_baseactivity);
    }

    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.img_deekshapal_txt);
        textView.setVisibility(View.VISIBLE);
        textView.setText("Notes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this,
                R.drawable.ic_arrow_back_white_24dp);
        upArrow.setColorFilter(ContextCompat.getColor(this,
                R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,
                R.color.ColorPrimary));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
    }


    public static Intent newIntent(Activity activity, String pdfUrl) {
        Intent intent = new Intent(activity, PDFFullScreenActivity.class);
        intent.putExtra(urlExtraTag, pdfUrl);
        return intent;
    }

    /**
     * Does nothing when the intent has no extras or lacks the URL key, which leaves the WebView
     * blank.
     */
    private void loadUrlFromIntent(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.hasExtra(PDFFullScreenActivity.urlExtraTag)) {
                url = intent.getExtras().getString(PDFFullScreenActivity.urlExtraTag);
                setupWebView(intent);
            }
        }
    }

    private void setupWebView(Intent intent) {
        final WebView webView = (WebView) findViewById(R.id.pdf_webview_full_screen);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Touches are consumed until the document has finished loading
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the WebView never receives it.
                return !pageFinished;
            }
        });
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // Uri.encode percent-encodes the document URL so its own query characters stay inside the
        // url parameter; for example "a b?x=1" becomes "a%20b%3Fx%3D1".
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that contain the viewer's own path are dropped; all others load in this
                // WebView rather than in a browser.
                if (!url.contains("/viewerng/viewer")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs on every page finish and hides the first element that has the given class
                // list.
                webView.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('ndfHFb-c4YZDc-GSQQnc-LgbsSe ndfHFb-c4YZDc-to915-LgbsSe VIpgJd-TzA9Ye-eEGnhe " +
                        "ndfHFb-c4YZDc-LgbsSe')[0].style.display='none'; })()");

                pageFinished = true;
            }
        });
    }
}
