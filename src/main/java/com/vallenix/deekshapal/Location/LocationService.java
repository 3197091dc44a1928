/*
 * Connects a GoogleApiClient to the fused location API, stores the last known coordinates in
 * preferences, reverse-geocodes them into a city and, when needed, posts that city with the device
 * token to the server. onCreate builds the client and onStartCommand connects it for each start.
 * onHandleIntent, on the worker thread, blocks on the latch until onConnected or
 * onConnectionFailed counts it down. Then, if a location was found, handleCityLocation reads the
 * coordinates back from preferences. The latch is per instance and counts down once, so later
 * intents handled by the same instance do not wait and reuse whatever mLastLocation holds.
 */
package com.vallenix.deekshapal.Location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.vallenix.deekshapal.DeekshapalApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;

public class LocationService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>, LocationListener {

    private static final String CONTEXT_TAG = "context_tag";
    /**
     * Extras key that carries the boolean from start to onHandleIntent.
     */
    private static final String FROM_LOCATION_SETTINGS = "from_location_settings";
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Written by onConnected on the callback thread and read by onHandleIntent after await
     * returns. The latch's countDown/await pair makes the write visible to the worker thread.
     */
    protected Location mLastLocation;
    /**
     * A successful geocode goes on to the server request only when this is true.
     */
    private boolean isFromLocationSettings = false;
    /** Opened once the client has answered, connected or not. */
    private final CountDownLatch answered = new CountDownLatch(1);

    public LocationService() {
        super("LocationService");
    }

    /**
     * Starts the location service.
     */
    public static void start(Context context, boolean isFromLocationSettings) {
        Intent intent = new Intent(context, LocationService.class);
        intent.putExtra(FROM_LOCATION_SETTINGS, isFromLocationSettings);
        // Each call sends a separate intent. IntentService handles them one at a time on its
        // single worker thread.
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("TAG_LOCATION", "onHandleIntent");

        // A sticky restart (no intent) or an intent without extras leaves the flag unchanged, so a
        // new instance keeps false.
        if(intent != null && intent.getExtras()!=null) {
            this.isFromLocationSettings = intent.getExtras().getBoolean(FROM_LOCATION_SETTINGS);
        }
        // The service stops itself once this returns, so this thread waits for the client's
        // answer, then geocodes the location here, off the main thread.
        try {
            answered.await();
        } catch (InterruptedException e) {
            // When interrupted, no geocoding or server call happens for this intent.
            return;
        }
        // Null when the connection failed or the client had no cached fix. Then nothing more runs
        // for this intent.
        if (mLastLocation != null) {
            handleCityLocation(AppUtils.getPreference(getApplicationContext(), "user_token"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TAG_LOCATION", "onCreate");
        // The client is built once per service instance, and each start only reconnects it.
        buildGoogleApiClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Disconnecting first makes every start trigger a fresh connect. So onConnected runs again
        // and reads the last location again.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient.connect();
        // START_STICKY replaces IntentService's own return value, so after the process is killed
        // the system may restart the service with a null intent, which onHandleIntent tolerates.
        return START_STICKY;
    }


    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this service as the listener for both connection success and failure, so
        // exactly one of them answers each connect attempt.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Returns the cached fix, or null when none is known. No new location is requested here.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            Log.d("GET_LAT_LANG", " " + mLastLocation.getLatitude() + ",  " + mLastLocation.getLongitude());
            // Both coordinates must be saved before handleCityLocation, which onHandleIntent runs
            // once the latch opens and which reads them back from these preferences.
            // GpsLocationReceiver also skips starting the service once LATITUDE is non-empty.
            AppUtils.savePreference(DeekshapalApplication.getAppContext(), "LATITUDE", String.valueOf(mLastLocation.getLatitude()));
            AppUtils.savePreference(DeekshapalApplication.getAppContext(), "LONGITUDE", String.valueOf(mLastLocation.getLongitude()));
        } else {
            // With no fix, only a settings check runs. mLastLocation stays null, so onHandleIntent
            // stops right after the latch opens.
            getLastBestLocation();
        }
        // Counted down on both branches, so the worker thread is released whether or not a
        // location was found.
        answered.countDown();

    }

    /**
     * Checks location settings for a high-accuracy request on the connected client and only logs
     * the outcome.
     */
    private void getLastBestLocation() {
        // Create the LocationRequest object
        LocationRequest mLocationRequest = LocationRequest.create();
        // High accuracy, a 30-second interval and a 1-second fastest interval. The request is used
        // only to build the settings check, and no location updates are subscribed.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(1 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        PendingResult result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());
        // The PendingResult is untyped, so the callback casts its Result to
        // LocationSettingsResult.
        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleSettingsResult((LocationSettingsResult) result);

            }


            public void handleSettingsResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();

                // Status codes other than these three go through the switch without logging.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.d("GET_LAT_LANG", "SUCCESS");

                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.d("GET_LAT_LANG", "RESOLUTION_REQUIRED");

                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.d("GET_LAT_LANG", "SETTINGS_CHANGE_UNAVAILABLE");

                        break;
                }
            }


        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The latch is not counted down here, so onHandleIntent keeps waiting until the reconnect
        // answers through onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connect releases the worker thread with mLastLocation unchanged. On a first
        // connect it is null, so no geocoding follows.
        answered.countDown();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A client still connecting (a later start's) is disconnected too, so no callback reaches
        // the destroyed service.
        mGoogleApiClient.disconnect();
    }

    @Override  public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
    }

    private void handleCityLocation(final String token) {
        // The values come back as the decimal strings that onConnected wrote with String.valueOf,
        // for example "12.97" and "77.59".
        String latitude = AppUtils.getPreference(getApplicationContext(), "LATITUDE");
        String longitude = AppUtils.getPreference(getApplicationContext(), "LONGITUDE");
        double dLatitude = Double.parseDouble(latitude);
        double dLongitude = Double.parseDouble(longitude);
        Geocoder geocoder;
        List<Address>
                addresses;
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            // Asks for at most one address. This lookup does I/O, which is why it runs on the
            // IntentService worker thread. An IOException is only printed, and no city is saved.
            addresses = geocoder.getFromLocation(dLatitude, dLongitude, 1);
            if (addresses != null && addresses.size() != 0) {
                if (addresses.get(0) != null) {
                    String city = addresses.get(0).getLocality();
                    addresses.get(0).getSubLocality();
                    // getLocality may return null for an address, and that value is saved as the
                    // city as it is.
                    AppUtils.savePreference(DeekshapalApplication.getAppContext(), "city", city);
                    // The server is contacted only for a start from location settings with a
                    // non-empty stored token.
                    if (isFromLocationSettings) {
                        if (checkUserAlreadyLoggedIn()) {
                            performLocationRequest(token);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty stored token means no user is logged in.
     */
    private boolean checkUserAlreadyLoggedIn() {
        String userToken = AppUtils.getPreference(getApplicationContext(), "user_token");
        return userToken.equalsIgnoreCase("") ? false : true;
    }

    /**
     * Sends the stored city and the device token to the server.
     */
    private void performLocationRequest(final String userToken) {
        // Reads back the city that handleCityLocation saved just before this call.
        String city = AppUtils.getPreference(getApplicationContext(), "city");

        Map<String, String> extras = new HashMap<String, String>();
        extras.put("city", city);
        extras.put("device_token", AppUtils.getDeviceToken(this));

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiUrls.deviceTokenUrl());
        apiRequest.setMethod(Request.Method.POST);
        apiRequest.setResponse(new ApiResponse());
        apiRequest.setParams(extras);
        apiRequest.setApiVersion(3);
        // The response arrives through this callback, and only there is the
        // device_location_updated preference set.
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest req) {
                onLocationRequestApiResult(req, userToken);
            }
        });

        new ApiClient().execute(apiRequest);
    }

    /**
     * A status of 0 is treated as success and sets device_location_updated to true. Any
     * other count only logs.
     */
    private void onLocationRequestApiResult(final ApiRequest apiRequest, String userToken) {
        AppUtils.log(apiRequest.getMessage());
        //Success, save device location updated boolean
        if (apiRequest.getStatus() == 0) {
            AppUtils.savePreference(DeekshapalApplication.getAppContext(), "device_location_updated", true);
        } else {
            Log.d("SPLASH_RESULT", "Fail");
        }
    }

}
