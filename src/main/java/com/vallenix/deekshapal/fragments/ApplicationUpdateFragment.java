/*
 * Prompts the user to install a newer app version. The factory stores a version name, a version
 * code, a message and a download URL in the arguments. onActivityCreated reads them back, shows
 * the message and records the version code in preferences as the last one the user was prompted
 * for. The upgrade button hands the URL to an ACTION_VIEW intent, and the later button just
 * dismisses.
 */
package com.vallenix.deekshapal.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;

import unnamed.AppUtils;

public class ApplicationUpdateFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and loadArguments.
     */
    private static final String KEY_VERSION_NAME = "feed_version_name";
    private static final String KEY_VERSION_CODE = "feed_version_code";
    private static final String KEY_UPGRADE_MESSAGE = "feed_version_upgrade_message";
    private static final String KEY_APK_URL = "feed_APK_URL";

    private String versionName;
    private int versionCode;
    private String upgradeMessage;
    private String apkUrl;

    private View rootView;

    public static ApplicationUpdateFragment newInstance(String versionName, int versionCode, String upgradeMessage, String apkUrl) {
        ApplicationUpdateFragment fragment = new ApplicationUpdateFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_VERSION_NAME, versionName);
        bundle.putInt(KEY_VERSION_CODE, versionCode);
        bundle.putString(KEY_UPGRADE_MESSAGE, upgradeMessage);
        bundle.putString(KEY_APK_URL, apkUrl);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_upgrade_layout, parent, false);
        setupButtons();
        return rootView;
    }

    private void configureDialogWindow() {
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied to the window attributes before the dialog is shown, so the dialog animates with
        // this style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.qbmenu_DialogAnimation;
        loadArguments(getArguments());
        // Runs after loadArguments so that versionCode holds the passed value; if the arguments
        // lack the version name key, versionCode stays 0 and "0" is saved.
        trackUpdatePrompt();
    }

    // Remembers the version code the user was last prompted for
    private void trackUpdatePrompt() {
        // The int is stored as a string by concatenation, e.g. 42 is saved as "42".
        AppUtils.savePreference(getActivity(), "UPGRADE_VERSIONCODE_EXTRA_TAG", "" + versionCode);
    }

    private void setupButtons() {
        rootView.findViewById(R.id.tv_upgrade_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_later_btn).setOnClickListener(this);
    }

    private void loadArguments(Bundle arguments) {
        // The version name key is the marker; without it no field is set and the suggestion text
        // keeps the layout default.
        if (arguments != null && arguments.containsKey(KEY_VERSION_NAME)) {
            versionName = arguments.getString(KEY_VERSION_NAME);
            versionCode = arguments.getInt(KEY_VERSION_CODE);
            upgradeMessage = arguments.getString(KEY_UPGRADE_MESSAGE);
            apkUrl = arguments.getString(KEY_APK_URL);
            showUpgradeMessage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_upgrade_btn:
                openApkUrl();
                break;
            case R.id.tv_later_btn:
                dismissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Needs rootView, which exists because loadArguments runs from onActivityCreated, after
     * onCreateView.
     */
    private void showUpgradeMessage() {
        ((TextView) rootView.findViewById(R.id.tv_upgrade_suggestion)).setText(upgradeMessage);
    }

    private void openApkUrl() {
        // A null or empty URL makes the upgrade button do nothing, and the dialog stays open.
        if (apkUrl != null && !apkUrl.isEmpty()) {
            try {
                // Any failure to start the activity, such as no app handling the URL, is caught
                // and reported with a toast on the application context.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            } catch (Exception e) {
                Toast.makeText(DeekshapalApplication.getAppContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

    }

    private void dismissDialog() {
        dismiss();
    }
}
