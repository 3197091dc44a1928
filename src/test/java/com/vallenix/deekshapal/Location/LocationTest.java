/*
 * Checks the location flow with the platform location stack faked. Robolectric's LocationManager
 * supplies a fixed position, and a shadow replaces Geocoder so one known coordinate turns into a
 * city. The tests run LocationService by hand from the intent the app started. They then wait on
 * the backend and on shared preferences for the result, and check that the service stops itself
 * when it gets no position or no intent.
 */
package com.vallenix.deekshapal.Location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.vallenix.deekshapal.Screens;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A signed-in user with no stored location: turning location on sends the device's city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.PlatformGeocoder.class)
public class LocationTest {

    /** The device's geocoder, which knows the city at the test's coordinates (and keeps the thread it was asked on). */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * volatile because it is written on whichever thread calls the geocoder and read on the
         * test thread.
         */
        static volatile Thread askedOn;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOn = Thread.currentThread();
            Address address = new Address(Locale.getDefault());
            // Exact double comparison: only the coordinates the first test sets get a locality,
            // and any other point gives an address with no city.
            address.setLocality(latitude == 12.2958 && longitude == 76.6394 ? "Mysuru" : null);
            return Collections.singletonList(address);
        }
    }

    @Test
    public void providersChangedStoresTheLocationAndSendsTheCity() {
        String email = Screens.signInNewAccount("Meera", "Iyer");
        LocationManager manager = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled GPS provider the fake manager has no source for the simulated
        // position.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.2958);
        here.setLongitude(76.6394);
        here.setTime(System.currentTimeMillis());
        // Records this as the provider's last known location and passes it to any registered
        // listeners.
        shadowOf(manager).simulateLocation(here);

        // Uses the same action as the system's provider-change broadcast, so the app's receiver
        // reacts as it would when location is turned on.
        Screens.app().sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        // The broadcast is queued on the main looper and is delivered only when the looper idles.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver is expected to start the service, not do the work itself. Robolectric only
        // records the start, so the test builds and runs the service from that intent.
        Intent start = shadowOf(Screens.app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        // create() and then startCommand() follow the platform's order. Flags 0 and startId 1
        // match a first start.
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);

        // The city reaches the backend only after background work, so the test polls instead of
        // asserting at once.
        Screens.idleUntil(() -> "Mysuru".equals(Screens.backend().accountOf(email).city));
        // Coordinates are stored as their decimal strings.
        assertEquals("12.2958", Screens.prefs().getString("LATITUDE", ""));
        assertEquals("76.6394", Screens.prefs().getString("LONGITUDE", ""));
        assertEquals("Mysuru", Screens.prefs().getString("city", ""));
        // The geocoder may wait on the network, so it is not asked on the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), PlatformGeocoder.askedOn);
    }

    @Test
    public void withNoFixTheServiceKeepsItsClientAndStopsOnceItHasAnswered() throws InterruptedException {
        LocationManager manager = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationService.start(Screens.app(), false);
        Intent start = shadowOf(Screens.app()).getNextStartedService();
        LocationService service = Robolectric.buildService(LocationService.class, start).create().get();
        // Kept so the test can later prove the service did not replace its client while waiting.
        GoogleApiClient client = service.mGoogleApiClient;
        // Started as the platform starts it, leaving the main thread's tasks to the test.
        service.onStartCommand(start, 0, 1);

        // The service's own thread has had time to run, but the client has not answered yet.
        Thread.sleep(500);
        // Before the client answers, the service must not have stopped on its own.
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Runs main-looper tasks one at a time, at most 10, so the client's connection callback
        // can arrive. The bound stops the loop if it never does.
        for (int i = 0; i < 10 && !client.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertSame(client, service.mGoogleApiClient);
        // Once the client has answered with no position, the service is expected to stop itself.
        Screens.idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void restartedWithoutAnIntentTheServiceStillStops() {
        // Built with no intent, matching the sticky restart described below.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // START_STICKY: once its process has been killed, the platform starts it again with no intent.
        service.onStartCommand(null, 0, 1);
        // A null intent must still end with the service stopping itself.
        Screens.idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }
}
