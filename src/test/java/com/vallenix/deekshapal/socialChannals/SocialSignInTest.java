/*
 * Runs the Facebook and Google buttons of the sign-in screen end to end. setUp builds
 * AuthenticationActivity and idles past the splash. open() then clicks a button, checks that the
 * started intent targets the expected social screen, and returns that screen's controller
 * uncreated, so each test chooses how far to drive its lifecycle. Success paths go through
 * signInThrough; failure paths end in assertEnded, which needs the social screen finishing and a
 * false stored under FB or GL. The nested @Implements classes replace library calls only in the
 * tests whose @Config names them.
 */
package com.vallenix.deekshapal.socialChannals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.ProgramSelectActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;
import com.vallenix.deekshapal.fragments.PhoneRegistrationFragment;
import com.vallenix.deekshapal.fragments.PhoneVerificationFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Facebook and Google sign-in through the stand-ins, then the backend's social login. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    private AuthenticationActivity activity;

    @Before
    public void setUp() {
        Screens.freshBackend();
        Screens.grantPermissions();
        activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the sign-in screen's button and returns the social screen that it starts, not yet created. */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> socialScreen) {
        Screens.click(activity, button);
        Intent intent = Screens.nextStarted(activity);
        assertEquals(socialScreen.getName(), intent.getComponent().getClassName());
        // The controller is returned before create(), so callers can call setup(), create() alone,
        // or hold work back between lifecycle steps.
        return Robolectric.buildActivity(socialScreen, intent);
    }

    /** The social screen has closed and the sign-in screen has heard that its sign-in (type FB or GL) failed. */
    private static void assertEnded(Activity socialScreen, String type) {
        assertTrue(socialScreen.isFinishing());
        // With true as the default, a missing key fails the check; only an explicitly stored false
        // passes.
        assertFalse(Screens.prefs().getBoolean(type, true));
    }

    /** Signs in through the social screen; the new account, with no phone yet, adds and verifies one first. */
    private void signInThrough(int button, Class<? extends Activity> socialScreen) {
        open(button, socialScreen).setup();
        // The new social account has no phone yet, so the flow must stop at
        // PhoneRegistrationFragment with no token stored.
        Screens.idleUntil(() -> shown() instanceof PhoneRegistrationFragment);
        assertEquals("", Screens.prefs().getString("user_token", ""));
        Screens.type(activity, R.id.ed_mobile, "9000000201");
        Screens.click(activity, R.id.tv_continue);
        Screens.idleUntil(() -> shown() instanceof PhoneVerificationFragment);
        // The code is read from the backend for the same number typed above, so the two numbers
        // must match.
        Screens.type(activity, R.id.ed_otp, Screens.backend().codeSentTo("9000000201"));
        Screens.click(activity, R.id.tv_continue);
        assertEquals(ProgramSelectActivity.class.getName(),
                Screens.nextStarted(activity).getComponent().getClassName());
        // The email the app stored must name an account that the backend knows under that same
        // email.
        assertEquals(Screens.prefs().getString("email", ""),
                Screens.backend().accountOf(Screens.prefs().getString("email", "")).email);
    }

    /**
     * Whatever fragment currently fills frame_container in the sign-in activity; the idle
     * conditions above poll it.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void facebookSignInSignsIn() {
        signInThrough(R.id.tv_FBlogin, FacebookActivity.class);
    }

    @Test
    public void googleSignInSignsIn() {
        signInThrough(R.id.tv_GLlogin, GoogleplusActivity.class);
    }

    @Test
    public void googleSignInLeftWhileTheTokenIsFetchedStillSignsIn() {
        ActivityController<GoogleplusActivity> google = open(R.id.tv_GLlogin, GoogleplusActivity.class);
        List<Runnable> fetch = new ArrayList<>();
        // Tasks given to the paused AsyncTask executor are collected instead of run, so the token
        // fetch is held back while the screen is paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(fetch::add);
        google.setup();
        // The user leaves the screen before the token has come, so its client disconnects.
        google.pause().stop();
        // The executor override is cleared before the held tasks run, so later AsyncTasks behave
        // normally. Running the held tasks then delivers the token to a screen that has already
        // stopped.
        ShadowPausedAsyncTask.overrideExecutor(null);
        fetch.forEach(Runnable::run);
        Screens.idleUntil(() -> shown() instanceof PhoneRegistrationFragment);
    }

    /** A Facebook login that the user cancels. */
    @Implements(LoginManager.class)
    public static class CancelledLogin {
        /**
         * Kept by registerCallback so that the later login call can answer through it.
         */
        private FacebookCallback<LoginResult> callback;

        @Implementation
        protected void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
            this.callback = callback;
        }

        @Implementation
        protected void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
            // Cancels synchronously on the caller's thread, so the Facebook screen has already
            // finished when setup() returns.
            callback.onCancel();
        }
    }

    /** A Google token that Play services refuses with this failure. */
    @Implements(GoogleAuthUtil.class)
    public static class RefusedToken {
        /**
         * Set by the test before each screen asks for a token; getToken throws whatever is stored
         * here.
         */
        static GoogleAuthException failure;

        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            throw failure;
        }
    }

    /** Play services present but unusable here, with an error no dialog can resolve (as Play services, no dialog). */
    @Implements(GoogleApiAvailability.class)
    public static class UnusablePlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // A fixed non-zero code, so availability is reported as something other than
            // ConnectionResult.SUCCESS. getErrorDialog then returns null, and the screen has to
            // cope without a dialog.
            return 19;
        }

        @Implementation
        protected Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
            return null;
        }
    }

    @Test
    public void facebookProfileThatDoesNotAnswerEndsAsFailed() {
        // Only create() is called, so the login's answer is still pending when the current token
        // is cleared.
        FacebookActivity facebook = open(R.id.tv_FBlogin, FacebookActivity.class).create().get();
        // The token is gone before the login answers, so the profile request answers no user.
        AccessToken.setCurrentAccessToken(null);
        // Idling lets the pending Facebook callbacks run. With no token and no user, the screen
        // must finish with FB stored as false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEnded(facebook, "FB");
    }

    @Test
    @Config(shadows = CancelledLogin.class)
    public void facebookLoginCancelledEndsAsFailed() {
        assertEnded(open(R.id.tv_FBlogin, FacebookActivity.class).setup().get(), "FB");
    }

    @Test
    public void googleConnectionFailureWithoutResolutionEndsAsFailed() {
        GoogleplusActivity google = open(R.id.tv_GLlogin, GoogleplusActivity.class).create().start().resume().get();
        // A ConnectionResult built from a code alone has no pending intent, so hasResolution() is
        // false. The screen must show a toast and finish.
        google.onConnectionFailed(new ConnectionResult(7)); // NETWORK_ERROR
        assertNotNull(ShadowToast.getLatestToast());
        assertEnded(google, "GL");
    }

    @Test
    @Config(shadows = RefusedToken.class)
    public void googleTokenRefusedOrConsentDeclinedEndsAsFailed() {
        // The token is asked for at once, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // First case: a plain GoogleAuthException. Because the executor runs the fetch at once,
        // the screen has already ended when setup() returns.
        RefusedToken.failure = new GoogleAuthException("BadAuthentication");
        GoogleplusActivity refused = open(R.id.tv_GLlogin, GoogleplusActivity.class).setup().get();
        assertEnded(refused, "GL");

        // Clears the false left by the first case, so the second assertEnded can only pass on a
        // new write.
        Screens.prefs().edit().remove("GL").commit();
        // This exception carries a consent intent, which the screen is expected to start for a
        // result.
        RefusedToken.failure = new UserRecoverableAuthException("NeedPermission", new Intent("consent"));
        GoogleplusActivity declined = open(R.id.tv_GLlogin, GoogleplusActivity.class).setup().get();
        Intent consent = shadowOf(declined).getNextStartedActivityForResult().intent;
        // Answering that intent with RESULT_CANCELED is the declined consent, after which the
        // screen must end as failed.
        shadowOf(declined).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEnded(declined, "GL");
    }

    @Test
    @Config(shadows = UnusablePlayServices.class)
    public void googleScreenOpensWhenPlayServicesHasNoDialog() {
        // No assertion: the test passes if setup() completes without throwing while getErrorDialog
        // returns null.
        open(R.id.tv_GLlogin, GoogleplusActivity.class).setup();
    }
}
