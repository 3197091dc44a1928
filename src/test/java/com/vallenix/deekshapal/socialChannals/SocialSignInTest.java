package com.vallenix.deekshapal.socialChannals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.ProgramSelectActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;
import com.vallenix.deekshapal.fragments.PhoneRegistrationFragment;
import com.vallenix.deekshapal.fragments.PhoneVerificationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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

    /** Signs in through the social screen; the new account, with no phone yet, adds and verifies one first. */
    private void signInThrough(int button, Class<? extends Activity> socialScreen) {
        Screens.click(activity, button);
        Intent intent = Screens.nextStarted(activity);
        assertEquals(socialScreen.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(socialScreen, intent).setup();
        Screens.idleUntil(() -> shown() instanceof PhoneRegistrationFragment);
        assertEquals("", Screens.prefs().getString("user_token", ""));
        Screens.type(activity, R.id.ed_mobile, "9000000201");
        Screens.click(activity, R.id.tv_continue);
        Screens.idleUntil(() -> shown() instanceof PhoneVerificationFragment);
        Screens.type(activity, R.id.ed_otp, Screens.backend().codeSentTo("9000000201"));
        Screens.click(activity, R.id.tv_continue);
        assertEquals(ProgramSelectActivity.class.getName(),
                Screens.nextStarted(activity).getComponent().getClassName());
        assertEquals(Screens.prefs().getString("email", ""),
                Screens.backend().accountOf(Screens.prefs().getString("email", "")).email);
    }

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
}
