/* Stand-in for Google Analytics' Tracker (Play services, not on these machines): records nothing. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
