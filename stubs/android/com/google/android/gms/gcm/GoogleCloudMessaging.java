/* Stand-in for Google Cloud Messaging (Play services, not on these machines): the scope of a GCM token. */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
