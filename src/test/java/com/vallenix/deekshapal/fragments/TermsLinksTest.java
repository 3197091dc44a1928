/*
 * Checks the terms text on the sign-in screen after the splash idle. The test takes the
 * ClickableSpans of tv_tnc in order and clicks each one. It then builds WebViewActivity from the
 * intent that click started and checks both the page title and the asset URL the web view loaded.
 * Finally it opens that asset, which fails the test if the page is not in the APK assets.
 */
package com.vallenix.deekshapal.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;
import com.vallenix.deekshapal.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TermsLinksTest {

    @Test
    public void termsAndPrivacyLinksOpenTheirPagesWithTitles() throws Exception {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView terms = activity.findViewById(R.id.tv_tnc);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // Each row pairs an asset page with its expected title, in span order, so the first span
        // must open the terms and the second the privacy page.
        String[][] pages = {{"terms.html", "Terms and Conditions"}, {"privacy.html", "Privacy Policy"}};
        for (int i = 0; i < pages.length; i++) {
            links[i].onClick(terms);
            Intent intent = Screens.nextStarted(activity);
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(pages[i][1], Screens.text(page, R.id.tv_center_title));
            // The page's first fragment's root view is cast to WebView; if it is anything else,
            // the cast fails the test.
            WebView web = (WebView) page.getSupportFragmentManager().getFragments().get(0).getView();
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals("file:///android_asset/htmlPages/" + pages[i][0], url);
            activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }
    }
}
