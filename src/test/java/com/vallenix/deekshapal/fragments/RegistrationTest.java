/*
 * Robolectric tests of sign-up on the authentication screen. setUp builds the activity, idles the
 * looper for two seconds and clicks the sign-up link. fill() types the four fields and submits,
 * and shown() reads the fragment in frame_container so the tests can follow the flow from the form
 * to the phone step and then to code verification. One test goes through a wrong code, a resend
 * and sign-in. The other checks the local field checks and a field error that comes back from the
 * server.
 */
package com.vallenix.deekshapal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.ProgramSelectActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Register, then add a phone number and verify it with the one-time code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private AuthenticationActivity activity;

    @Before
    public void setUp() {
        Screens.backend();
        Screens.grantPermissions();
        activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // The looper is moved on two seconds before the sign-up link is clicked, as in the
        // password-reset tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.click(activity, R.id.tv_sigin_up);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void fill(String name, String mobile, String email, String password) {
        Screens.type(activity, R.id.ed_name, name);
        Screens.type(activity, R.id.ed_mobile, mobile);
        Screens.type(activity, R.id.ed_email, email);
        Screens.type(activity, R.id.ed_password, password);
        Screens.click(activity, R.id.btn_submit);
    }

    @Test
    public void registerAddPhoneAndVerifyWithTheCodeSignsIn() {
        fill("Ravi Kumar", "9000000011", "ravi@example.com", "ravi-pass");
        Screens.idleUntil(() -> shown() instanceof PhoneRegistrationFragment);
        // The phone step opens with the number typed on the form already filled in.
        assertEquals("9000000011", Screens.text(activity, R.id.ed_mobile));

        Screens.click(activity, R.id.tv_continue);
        Screens.idleUntil(() -> shown() instanceof PhoneVerificationFragment);
        // The first code is kept so that the resend can be shown to send a different one.
        String firstCode = Screens.backend().codeSentTo("9000000011");
        Screens.type(activity, R.id.ed_otp, "00000");
        Screens.click(activity, R.id.tv_continue);
        // The wrong code comes back as an error on the code field, and the screen stays on
        // verification.
        Screens.idleUntil(() -> Screens.fieldError(activity, R.id.ed_otp) != null);
        assertEquals("The one-time code is not valid.", Screens.fieldError(activity, R.id.ed_otp).toString());

        // resend: back to the number, continue again, and a new code is sent
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof PhoneRegistrationFragment);
        Screens.click(activity, R.id.tv_continue);
        Screens.idleUntil(() -> shown() instanceof PhoneVerificationFragment);
        // Continuing again from the phone step sends a new code for the same number.
        assertNotEquals(firstCode, Screens.backend().codeSentTo("9000000011"));

        Screens.type(activity, R.id.ed_otp, Screens.backend().codeSentTo("9000000011"));
        Screens.click(activity, R.id.tv_continue);
        // The right code signs the user in and starts program selection.
        assertEquals(ProgramSelectActivity.class.getName(),
                Screens.nextStarted(activity).getComponent().getClassName());
        // Sign-in has stored a non-empty user_token in the preferences.
        assertNotEquals("", Screens.prefs().getString("user_token", ""));
    }

    @Test
    public void fieldChecksAndServerFieldErrorsAreShownOnTheFields() {
        // Each field fails its local check: the name is empty, the number is too short, the email
        // has no domain and the password is too short.
        fill("", "12345", "x@", "abc");
        assertEquals(activity.getString(R.string.enter_name), Screens.fieldError(activity, R.id.ed_name).toString());
        assertEquals(activity.getString(R.string.enter_valid_mobile_no), Screens.fieldError(activity, R.id.ed_mobile).toString());
        assertEquals(activity.getString(R.string.enter_valid_emailid), Screens.fieldError(activity, R.id.ed_email).toString());
        assertEquals(activity.getString(R.string.enter_min_password_char), Screens.fieldError(activity, R.id.ed_password).toString());

        // The fields pass the local checks, but the email already belongs to the seeded student.
        // The server's error is shown on the email field and the form stays on screen.
        fill("Asha Rao", "9000000012", "student@example.com", "secret123");
        Screens.idleUntil(() -> "The email has already been taken.".equals(
                String.valueOf(Screens.fieldError(activity, R.id.ed_email))));
        assertTrue(shown() instanceof RegistrationFragment);
    }
}
