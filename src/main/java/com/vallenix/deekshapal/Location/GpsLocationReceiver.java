/*
 * Reacts to the location-providers-changed broadcast. It starts LocationService with the
 * from-settings flag set only when a user is logged in, no latitude has been stored yet and
 * location is enabled. If any check fails, the broadcast is ignored.
 */
package com.vallenix.deekshapal.Location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppUtils;

public class GpsLocationReceiver extends BroadcastReceiver {

    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().matches(
                "android.location.PROVIDERS_CHANGED")) {
            if (AppUtils.isUserLoggedIn(context)) {
                if(!checkUserLocationExists(context)) {

                    boolean isLocationEnabled = AppUtils.isLocationEnabled(context);
                    if (isLocationEnabled) {
                        getCurrentLocation(context);
                    }
                }
            }
        }
    }

    private void getCurrentLocation(Context context) {
        //start Location service
        LocationService.start(context, true);
    }

    private boolean checkUserLocationExists(Context context) {
        String userLatitude = AppUtils.getPreference(context, "LATITUDE");
        // An empty stored latitude counts as no location. Any other string, even one that is not a
        // number, counts as present and stops the service from starting.
        return userLatitude.equalsIgnoreCase("") ? false : true;
    }


}
