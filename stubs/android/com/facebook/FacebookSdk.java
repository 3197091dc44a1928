/* Stand-in for the Facebook SDK (sign-in service, not reachable here): initialising it does nothing. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
    }
}
