/* Stand-in for Google Play services location (not on these machines): the fused location, handed on to the platform LocationManager. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** The newest last known location of the enabled platform providers; null when none has one. */
    Location getLastLocation(GoogleApiClient client);
}
