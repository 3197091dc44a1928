/*
 * Dialog telling the user that device location is off. It can only be closed by its buttons or by
 * location being turned on. The left button dismisses it. The right button opens the system
 * location-source settings and dismisses. onResume checks the providers again and dismisses if
 * either is enabled. The title also has the click listener, but onClick ignores it.
 */
package com.vallenix.deekshapal.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vallenix.deekshapal.R;

public class LocationNotFoundFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Fade animation style applied to the dialog window in onActivityCreated.
     */
    private int dialogAnimation = R.style.qbmenu_DialogFadeAnimation;
    private View rootView;

    public static DialogFragment newInstance() {
        DialogFragment fragment = new LocationNotFoundFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location_not_found, container, false);
        bindClickListeners();
        // Non-cancelable, so back presses and outside touches do not close it; only onClick or
        // onResume call dismiss.
        setCancelable(false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window animation is set to the style held in dialogAnimation.
        lp.windowAnimations = dialogAnimation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void bindClickListeners() {
        rootView.findViewById(R.id.tv_dlg_title).setOnClickListener(this);
        rootView.findViewById(R.id.tv_dlg_left_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_dlg_right_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dlg_left_btn: {
                dismiss();
                break;
            }

            case R.id.tv_dlg_right_btn: {
                // The settings screen is started with request code 1, and the dialog is dismissed
                // right after launching it.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                dismiss();
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each time the fragment resumes, including after the settings screen, it closes itself if
        // location is now available.
        if (isLocationEnabled()) {
            dismiss();
        }
    }

    /**
     * Asks the system location service about the GPS and network providers separately. An
     * exception from either check counts as that provider being off. Returns true if either is
     * enabled; for example, GPS off and network on gives true.
     */
    public boolean isLocationEnabled() {
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        if (lm == null)
            lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled || network_enabled;
    }

}
