/*
 * Drives ProfileActivity against the backend. One test edits the profile and picks an avatar
 * through chooser and crop results fed back by ShadowActivity. Another checks name validation and
 * that an unknown token signs the user out. A third follows each support link to the intent it
 * fires, and the last draws ProfileTriangleView into a bitmap to check which corner is filled.
 * Server state is read back through Screens.send, so each check compares the screen with what the
 * server stored.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.vallenix.deekshapal.customViews.ProfileTriangleView;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private ProfileActivity activity;

    @Before
    public void setUp() {
        // Makes sure the backend replacement exists before any account is made or request sent.
        Screens.backend();
    }

    /** Opens the profile the way home's toolbar icon does and waits for /user to fill it. */
    private void open() {
        start();
        // The email field fills only after /user answers, so a non-empty email means the load has
        // finished.
        Screens.idleUntil(() -> !Screens.text(activity, R.id.ed_profile_email).isEmpty());
    }

    /**
     * Creates the activity without waiting, for the case where it leaves at once.
     */
    private void start() {
        activity = Robolectric.buildActivity(ProfileActivity.class, new Intent(Screens.app(), ProfileActivity.class))
                .setup().get();
    }

    @Test
    public void profileShowsTheAccountAndSavesEditsWithAPickedAvatar() {
        String email = Screens.signInNewAccount("Ravi", "Kumar");
        open();
        assertEquals("Ravi Kumar", Screens.text(activity, R.id.ed_profile_name));
        assertEquals(email, Screens.text(activity, R.id.ed_profile_email));
        // The phone number is compared with the server's value rather than a literal.
        assertEquals(Screens.send("GET", "/user").get("phone_number").getAsString(),
                Screens.text(activity, R.id.ed_profile_phone));

        Screens.click(activity, R.id.img_editbtn);
        Screens.type(activity, R.id.ed_profile_name, "Ravi Shankar Kumar");
        // The spaces around the school name are there to be checked: they must come back trimmed
        // after the reload.
        Screens.type(activity, R.id.ed_profile_school, "  Vidya School ");
        Screens.type(activity, R.id.ed_profile_location, "Mysuru");
        Screens.click(activity, R.id.img_profile_pic);
        ShadowActivity shadow = shadowOf(activity);
        // The first result request is the image chooser. Answering it with a content URI makes the
        // app ask for a crop.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers with a small red bitmap in the "data" extra.
        Bitmap picked = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // Done sends both the profile fields and the picture.
        Screens.click(activity, R.id.tv_action_done);

        Screens.idleUntil(() -> "Your picture has been updated.".equals(ShadowToast.getTextOfLatestToast()));
        // The reload shows what the server keeps (it trims the school).
        Screens.idleUntil(() -> "Vidya School".equals(Screens.text(activity, R.id.ed_profile_school)));
        assertEquals("Ravi Shankar Kumar", Screens.text(activity, R.id.ed_profile_name));
        assertEquals("Mysuru", Screens.text(activity, R.id.ed_profile_location));
        JsonObject kept = Screens.send("GET", "/user");
        // Everything after the first word of the name is stored as the last name.
        assertEquals("Shankar Kumar", kept.get("last_name").getAsString());
        // The avatar is stored as a URL on the local backend, which shows the upload reached it.
        assertTrue(kept.get("social_image").getAsString().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void aNameNeedsFirstAndLastAndAnUnknownTokenSignsOut() {
        Screens.signInNewAccount("Ravi", "Kumar");
        open();
        Screens.click(activity, R.id.img_editbtn);
        Screens.type(activity, R.id.ed_profile_name, "Ravi");
        Screens.click(activity, R.id.tv_action_done);
        // A single word fails validation and shows a field error. Nothing is sent, so the server
        // still holds "Kumar".
        assertEquals("Please provide valid First name and Last Name",
                String.valueOf(Screens.fieldError(activity, R.id.ed_profile_name)));
        assertEquals("Kumar", Screens.send("GET", "/user").get("last_name").getAsString());

        // commit() writes at once, so the activity started next reads the new token.
        Screens.prefs().edit().putString("user_token", "unknown").commit();
        start();
        // A /user call with an unknown token must send the user to sign-in and clear the stored
        // token.
        assertEquals(AuthenticationActivity.class.getName(),
                Screens.nextStarted(activity).getComponent().getClassName());
        assertTrue(Screens.prefs().getString("user_token", "").isEmpty());
    }

    @Test
    public void supportTabShowsTheVersionAndOpensPagesMailCallAndStore() {
        Screens.signIn("student@example.com", "secret123");
        open();
        ((ViewPager) activity.findViewById(R.id.viewpager_profile_container)).setCurrentItem(1);
        assertEquals("Version 1.0", Screens.text(activity, R.id.tv_app_version));

        Screens.click(activity, R.id.tv_deekshapal_text);
        Intent about = Screens.nextStarted(activity);
        // The about page is opened from its intent to check that the web view loads the bundled
        // asset.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
        WebView web = (WebView) page.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        assertEquals("file:///android_asset/htmlPages/about-us.html", shadowOf(web).getLastLoadedUrl());
        Screens.click(activity, R.id.tv_privacy);
        // Privacy and terms are checked only through the URL extra they pass.
        assertEquals("file:///android_asset/htmlPages/privacy.html", Screens.nextStarted(activity).getStringExtra("webpage_url"));
        Screens.click(activity, R.id.tv_terms);
        assertEquals("file:///android_asset/htmlPages/terms.html", Screens.nextStarted(activity).getStringExtra("webpage_url"));

        Screens.click(activity, R.id.tv_write_to_us);
        // The mail intent is wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent mail = Screens.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Screens.click(activity, R.id.tv_talk_to_us);
        Intent call = Screens.nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call number and store URL are compared with the string resources the app reads them
        // from.
        assertEquals("tel:" + activity.getString(R.string.helpline_no), call.getDataString());
        Screens.click(activity, R.id.tv_rate_us);
        Intent store = Screens.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.playstore_url), store.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileTriangleFillsTheCornerItIsGiven() {
        ProfileTriangleView triangle = new ProfileTriangleView(Screens.app());
        // Red should fill the top-left corner. The test then checks one pixel near each end of the
        // diagonal.
        triangle.setTriangleState(ProfileTriangleView.CORNER_TOP_LEFT, Color.RED, Color.BLUE);
        triangle.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        triangle.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        triangle.draw(new Canvas(drawn));
        // (10,10) lies inside the top-left triangle and must be red. (90,90) lies beyond the
        // diagonal and must stay transparent.
        assertEquals(Color.RED, drawn.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(90, 90));
    }
}
