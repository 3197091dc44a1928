/* Stand-in for Google Play services location (not on these machines): which location providers are usable; the app reads none of it. */
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
