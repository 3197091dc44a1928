/*
 * On startup this Application subclass stores its base context in a static field, starts crash
 * reporting and records itself as the singleton instance. Other classes can then reach a context
 * without holding an activity. The analytics tracker is created the first time it is asked for.
 */
package com.vallenix.deekshapal;

import android.content.Context;

import com.activeandroid.app.Application;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class DeekshapalApplication extends Application {
    private static DeekshapalApplication instance;
    private static Context appContext;
    Tracker tracker;

    public static DeekshapalApplication getInstance() {
        return instance;
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return DeekshapalApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAppContext();
        Fabric.with(this, new Crashlytics());
        instance = this;
    }


    /**
     * Synchronized so that threads calling at the same moment on first use build only one tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }

    private void initAppContext() {
        DeekshapalApplication.appContext = this.getBaseContext();
    }


}
