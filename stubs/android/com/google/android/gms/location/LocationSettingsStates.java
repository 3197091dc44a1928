/* Stand-in for Google Play services location (not on these machines): which location providers are usable. */
package com.google.android.gms.location;

public final class LocationSettingsStates {
    final boolean gpsUsable;
    final boolean networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }
}
