/* Stand-in for Google Analytics' Tracker (Play services, not on these machines): records nothing. */
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
