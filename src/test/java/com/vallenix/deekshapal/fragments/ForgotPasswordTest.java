/*
 * Robolectric tests of the password-reset path reached from the sign-in screen. A phone number is
 * sent first, and the reset form then takes a new password, its confirmation and the one-time
 * code. setUp builds the activity, idles the looper for two seconds and clicks the forgot-password
 * link. shown() reads whichever fragment fills frame_container, so the tests can follow the steps
 * of the flow. The tests check the full reset followed by sign-in, the local field checks, and the
 * server refusing an unknown number or a wrong code.
 */
package com.vallenix.deekshapal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.ProgramSelectActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private static final String PHONE = "9876543210";
    private AuthenticationActivity activity;

    @Before
    public void setUp() {
        Screens.freshBackend();
        Screens.grantPermissions();
        activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // The main looper is moved on two seconds so that the screen's timed work has run before
        // the link is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.click(activity, R.id.tv_forgot_pwd);
    }

    /** The seeded student's password changed here: later tests get the seed again. */
    @After
    public void tearDown() {
        Screens.freshBackend();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void reset(String password, String confirmation, String code) {
        Screens.type(activity, R.id.ed_newpassword, password);
        Screens.type(activity, R.id.ed_confirm_password, confirmation);
        Screens.type(activity, R.id.ed_otp, code);
        Screens.click(activity, R.id.tv_resetpwd_btn);
    }

    private void requestCode() {
        Screens.type(activity, R.id.ed_mobile, PHONE);
        Screens.click(activity, R.id.tv_submit_btn);
        // The reset form takes the place of the phone form once the server has accepted the
        // number.
        Screens.idleUntil(() -> shown() instanceof PasswordResetFragment);
    }

    @Test
    public void resetWithTheCodeThenSignInWithTheNewPassword() {
        requestCode();
        // The code is read from the backend for this number, as the student would read it from the
        // text message.
        reset("new-secret", "new-secret", Screens.backend().codeSentTo(PHONE));
        Screens.idleUntil(() -> shown() instanceof SplashFragment);
        assertTrue(ShadowToast.showedToast("Your password has been reset."));

        // The looper is moved on again before the sign-in fields are used, as in setUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.type(activity, R.id.ed_email, "student@example.com");
        Screens.type(activity, R.id.ed_password, "new-secret");
        Screens.click(activity, R.id.tv_sigin_in);
        assertEquals(ProgramSelectActivity.class.getName(),
                Screens.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void theResetFormsChecksAndAWrongCode() {
        // The number passes the local checks, but the server has no account for it and its error
        // is shown on the phone field.
        Screens.type(activity, R.id.ed_mobile, "0000000000");
        Screens.click(activity, R.id.tv_submit_btn);
        Screens.idleUntil(() -> Screens.fieldError(activity, R.id.ed_mobile) != null);
        assertEquals("No account has that phone number.", Screens.fieldError(activity, R.id.ed_mobile).toString());

        requestCode();
        // A four-character password, a confirmation that differs and an empty code are all flagged
        // before anything is sent.
        reset("abcd", "abcde", "");
        assertEquals(activity.getString(R.string.enter_min_password_char),
                Screens.fieldError(activity, R.id.ed_newpassword).toString());
        assertTrue(Screens.fieldError(activity, R.id.ed_confirm_password) != null);
        assertTrue(Screens.fieldError(activity, R.id.ed_otp) != null);

        // Both passwords are now long enough but differ in their last character, so only the
        // confirmation is flagged.
        reset("abcdef", "abcdeg", "12345");
        assertTrue(Screens.fieldError(activity, R.id.ed_confirm_password) != null);

        // The fields pass the local checks, but the server refuses the code, and the reset form
        // stays on screen.
        reset("abcdef", "abcdef", "00000");
        Screens.idleUntil(() -> "The one-time code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof PasswordResetFragment);
    }
}
