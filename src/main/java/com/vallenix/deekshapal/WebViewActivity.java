/*
 * Shows a web page in a WebViewFragment under a toolbar titled with the page title. onCreate
 * configures the toolbar, hiding the profile, program-select and notification items and making
 * navigation finish the activity. It then reads the URL and title from the Intent. The fragment is
 * placed and the title set only when both extras exist; otherwise the container stays empty.
 */
package com.vallenix.deekshapal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.fragments.WebViewFragment;

public class WebViewActivity extends BaseActivity {

    private static final String WEBPAGE_URL_TAG = "webpage_url";

    private static final String WEBPAGE_TITLE_TAG = "webpage_title";

    public static Intent createIntent(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WEBPAGE_URL_TAG, url);
        intent.putExtra(WEBPAGE_TITLE_TAG, title);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_webview);
        setupToolbar();
        // Runs after setupToolbar, since setToolbarTitle writes into the centred title view that
        // configureToolbar prepared.
        readWebpageExtras(getIntent());
    }

    private void setupToolbar() {
        configureToolbar(getToolbar());
    }


    private void readWebpageExtras(Intent intent) {
        // Both the URL and the title extras are required; if either is missing, nothing is loaded.
        if (intent.getExtras() != null && intent.hasExtra(WEBPAGE_URL_TAG) && intent.hasExtra(WEBPAGE_TITLE_TAG)) {
            loadWebpage(intent.getExtras().getString(WEBPAGE_URL_TAG),
                    intent.getExtras().getString(WEBPAGE_TITLE_TAG));
            setToolbarTitle(getToolbar(), intent.getExtras().getString(WEBPAGE_TITLE_TAG));
        }
    }

    private void loadWebpage(String url, String title) {
        WebViewFragment fragment = WebViewFragment.newInstance(url, title);
        // Mode 1 replaces whatever is in frame_container without a back-stack entry, so back
        // leaves the activity.
        showFragment(fragment, false, 1);
    }

    private void setToolbarTitle( Toolbar toolbar, String title) {
        TextView titleText = (TextView) toolbar.findViewById(R.id.tv_center_title);
        titleText.setText(title);
    }

    private void configureToolbar(Toolbar toolbar) {
        // Relies on BaseActivity having set a support action bar. The built-in title is turned off
        // so only the centred title view shows.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titlView = (TextView) toolbar.findViewById(R.id.tv_center_title);
        titlView.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.findViewById(R.id.img_tool_profile).setVisibility(View.GONE);
        setProgramSelectVisibility(View.GONE);
        toolbar.findViewById(R.id.rel_notifications_container).setVisibility(View.GONE);

        ImageView imgNotification = (ImageView) toolbar.findViewById(R.id.img_tool_notifications);
        imgNotification.setImageResource(R.drawable.profile_header_notificaiton_selector);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.profile_ColorPrimary));
        setToolbarBackNavigation(toolbar);
    }

    private void setToolbarBackNavigation(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                }
        );
    }

    // transitionMode 0 adds the fragment, 1 replaces the current one
    private void showFragment(Fragment fragment, boolean addToBackStack, int transitionMode) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Any mode other than 0 or 1 adds nothing, yet the empty transaction is still committed.
        if (transitionMode == 0)
            fragmentTransaction.add(R.id.frame_container, fragment, fragment.getClass().getName());
        else if (transitionMode == 1)
            fragmentTransaction.replace(R.id.frame_container, fragment, fragment.getClass().getName());
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss avoids an IllegalStateException after state is saved, but such a
        // change can be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
