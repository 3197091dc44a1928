/*
 * Drives AuthenticationActivity's sign-in screen under Robolectric and checks its visible results:
 * which activity starts next, which fragment is shown, what preferences hold, and which field
 * errors or toasts appear. setUp runs before every test, and each test then builds the activity,
 * usually through start(). After that the test types into fields, clicks, and either asserts at
 * once or idles until an asynchronous answer arrives. Stored-session tests must write their
 * preferences before start(), because the activity reads them while it starts.
 */
package com.vallenix.deekshapal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.ProgramSelectActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AuthenticationActivity activity;

    @Before
    public void setUp() {
        // Both calls run before any test builds the activity, so what they set up is already in
        // place when the screen first starts.
        Screens.backend();
        Screens.grantPermissions();
    }

    private void start() {
        activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // Two seconds of simulated main-looper time lets the splash's delayed work run, so the
        // sign-in buttons are showing before a test touches the fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void startShowsSignInButtonsAfterTheSplash() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_splashbtn_container).getVisibility());
    }

    @Test
    public void leavingDuringTheSplashLeavesNothingToRun() {
        // Builds the activity and tears it down at once. The idle that follows then runs anything
        // the splash left posted, and the test passes only if none of it throws against the
        // destroyed activity.
        Robolectric.buildActivity(AuthenticationActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void storedTokenGoesStraightToProgramSelect() {
        // A token, an email and the location flag are seeded before start(). commit() writes
        // synchronously, so the activity finds them when it starts and skips the sign-in form.
        Screens.prefs().edit().putString("user_token", "stored").putString("email", "student@example.com")
                .putBoolean("device_location_updated", true).commit();
        start();
        assertEquals(ProgramSelectActivity.class.getName(),
                Screens.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void signInWithEmailAndPasswordOpensProgramSelect() {
        start();
        Screens.type(activity, R.id.ed_email, "student@example.com");
        Screens.type(activity, R.id.ed_password, "secret123");
        Screens.click(activity, R.id.tv_sigin_in);
        assertEquals(ProgramSelectActivity.class.getName(),
                Screens.nextStarted(activity).getComponent().getClassName());
        // The empty default makes a missing token fail the isEmpty check instead of throwing a
        // NullPointerException.
        String token = Screens.prefs().getString("user_token", "");
        assertFalse(token.isEmpty());
        assertTrue(Screens.prefs().getBoolean("device_location_updated", false));
    }

    @Test
    public void signInChecksFieldsAndShowsTheServersMessage() {
        start();
        // A malformed email with an empty password must set an error on both fields. The test then
        // retypes both fields, this time with the wrong password.
        Screens.type(activity, R.id.ed_email, "not-an-email");
        Screens.click(activity, R.id.tv_sigin_in);
        assertNotNull(Screens.fieldError(activity, R.id.ed_email));
        assertNotNull(Screens.fieldError(activity, R.id.ed_password));

        Screens.type(activity, R.id.ed_email, "student@example.com");
        Screens.type(activity, R.id.ed_password, "wrong-password");
        Screens.click(activity, R.id.tv_sigin_in);
        // The server's refusal arrives asynchronously, so the test idles until the latest toast
        // carries the server's message word for word.
        Screens.idleUntil(() -> "These credentials do not match our records.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAccountWithoutAVerifiedPhoneIsSentToAddItsPhone() {
        // The account is registered before the screen starts. Signing in with it must stop at
        // PhoneRegistrationFragment rather than open ProgramSelectActivity.
        Screens.send("POST", "/register", "first_name", "Nisha", "last_name", "Pai", "email", "nisha@example.com",
                "phone_number", "9000000077", "password", "nisha-pass");
        start();
        Screens.type(activity, R.id.ed_email, "nisha@example.com");
        Screens.type(activity, R.id.ed_password, "nisha-pass");
        Screens.click(activity, R.id.tv_sigin_in);
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof PhoneRegistrationFragment);
        // An empty stored token shows that the sign-in did not complete while the phone step is
        // pending.
        assertEquals("", Screens.prefs().getString("user_token", ""));
    }
}
