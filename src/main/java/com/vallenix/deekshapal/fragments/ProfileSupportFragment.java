/*
 * Support tab that shows the app version and turns taps on six text rows into actions: bundled
 * HTML pages shown in WebViewActivity, an email chooser, a direct phone call and a link to the
 * store page. onCreateView inflates the layout and binds every row to this fragment's onClick,
 * which picks the action by view id.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.WebViewActivity;

import java.util.Map;

import unnamed.AppUtils;
import unnamed.DeviceUtils;

public class ProfileSupportFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private ProgressDialog progressDialog;

    public static Fragment newInstance() {
        return new ProfileSupportFragment();
    }

    public ProfileSupportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile_support, container, false);
        // Shows the version and registers the click listeners in the same pass, so both need
        // rootView to be inflated first.
        bindClicks();
        return rootView;
    }

    private void bindClicks() {
        showAppVersion();
        rootView.findViewById(R.id.tv_deekshapal_text).setOnClickListener(this);
        rootView.findViewById(R.id.tv_privacy).setOnClickListener(this);
        rootView.findViewById(R.id.tv_terms).setOnClickListener(this);
        rootView.findViewById(R.id.tv_write_to_us).setOnClickListener(this);
        rootView.findViewById(R.id.tv_talk_to_us).setOnClickListener(this);
        rootView.findViewById(R.id.tv_rate_us).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The version comes from the APP-VERSION entry of the request header map; if that key is
     * absent, the label reads "Version null".
     */
    private void showAppVersion() {
        Map<String, String> appHeaders = DeviceUtils.getAppHeaders();
        ((TextView) rootView.findViewById(R.id.tv_app_version)).setText("Version " + appHeaders.get("APP-VERSION"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_deekshapal_text:
                openAbout();
                break;
            case R.id.tv_privacy:
                openPrivacy();
                break;
            case R.id.tv_terms:
                openTerms();
                break;
            case R.id.tv_write_to_us:
                writeToUs();
                break;
            case R.id.tv_talk_to_us:
                callHelpline();
                break;
            case R.id.tv_rate_us:
                rateApp();
                break;
        }
    }

    private void openAbout() {
        openWebPage("file:///android_asset/htmlPages/about-us.html", "About Us");
    }

    private void openPrivacy() {
        openWebPage("file:///android_asset/htmlPages/privacy.html", "Privacy Policy");
    }

    private void openTerms() {
        openWebPage("file:///android_asset/htmlPages/terms.html", "Terms of Service");
    }

    private void writeToUs() {
        sendEmail();
    }

    private void callHelpline() {
        dialPhone(getString(R.string.helpline_no));
    }

    private void rateApp() {
        AppUtils.openLink(getActivity(), getString(R.string.playstore_url));
    }

    /**
     * Gives WebViewActivity the page URL and a title for its screen.
     */
    public void openWebPage(String url, String title) {
        Intent intent = WebViewActivity.createIntent(getActivity(), url, title);
        startActivity(intent);
    }

    /**
     * ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE permission.
     * Any failure, such as no handler or a refused permission, is caught and shown as a toast.
     */
    private void dialPhone(String number) {
        // Use format with "tel:" and phoneNumber created is
        // stored in telUri.
        try {
            String telUri = "tel:" + number.trim();
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(telUri));
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(getActivity(), "Your Device don't have call functionality ");
        }
    }

    /**
     * The message/rfc822 type narrows the chooser to apps that handle email, and EXTRA_EMAIL must
     * be a String array of recipients; subject and body start empty.
     */
    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        String[] emails = {"support@mail.example"};
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        startActivity(Intent.createChooser(intent, "Write to dPAL"));
    }

    /**
     * Keeps one lazily created dialog and reuses it across calls.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
