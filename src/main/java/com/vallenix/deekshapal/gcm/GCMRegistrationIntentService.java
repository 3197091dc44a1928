/*
 * Runs once per start intent on the IntentService worker thread. It asks InstanceID for a token
 * for SENDER_ID with the GCM scope and writes it to preferences under DEVICE_TOKEN_KEY. It then
 * tells in-process listeners through a local broadcast.
 */
package com.vallenix.deekshapal.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import unnamed.AppUtils;
import unnamed.RegistrationKeys;

/**
 * Gets this install's GCM token and keeps it where AppUtils.getDeviceToken reads it; the token
 * reaches the server with the next device_token request and in the DEVICE-TOKEN header.
 * Broadcasts REGISTRATION_COMPLETE_KEY when done.
 */
public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = "GCM";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMRegistrationIntentService() {
        // The name given to the superclass is used for the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken is a blocking network call, which is allowed because onHandleIntent runs
            // off the main thread.
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            AppUtils.savePreference(this, RegistrationKeys.DEVICE_TOKEN_KEY, token);
        } catch (IOException e) {
            // Without a token the device token stays as it was; the next start tries again.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // The broadcast is also sent after a failure, so receivers learn only that the attempt
        // ended. getDeviceToken tells whether a token exists.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(RegistrationKeys.REGISTRATION_COMPLETE_KEY));
    }
}
