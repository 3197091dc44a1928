/*
 * Drives the real app end to end under Robolectric. Each screen is opened by building the activity
 * named in the intent the previous screen fired. The main looper is then idled until network data
 * shows, and the 480×800 window is drawn into a bitmap and saved as a numbered PNG. Screens
 * supplies the backend, input helpers and waiting. The steps must run in this order, since each
 * screen is opened from the one before.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start (README): runs the launcher that the manifest names, against the backend replacement,
 * signs the seeded student in and writes a picture of each screen it reaches to target/screens/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {
    /**
     * One counter for all pictures, so the files sort in the order taken: 1-splash, 2-sign-in, and
     * so on.
     */
    private int screens;

    private void picture(Activity activity, String name) throws IOException {
        picture(activity.getWindow().getDecorView(), name);
    }

    /**
     * Measures and lays out the view itself at the fixed size, so the picture does not depend on
     * whether the window has been laid out yet.
     */
    private void picture(View root, String name) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is ignored. It is false when the directory already exists, and a real failure
        // shows up as an exception from FileOutputStream.
        dir.mkdirs();
        // Pre-increment, so the first picture is numbered 1.
        try (FileOutputStream out = new FileOutputStream(new File(dir, ++screens + "-" + name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads whichever class the intent names, so the test follows the activity the app chose.
        // An unknown class throws ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Screens.backend();
        Screens.grantPermissions();
        Intent launch = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
        Activity launcher = open(launch);
        picture(launcher, "splash");
        // Moves the main looper's clock forward 2 seconds, so work the splash delayed runs without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        picture(launcher, "sign-in");

        Screens.type(launcher, R.id.ed_email, "student@example.com");
        Screens.type(launcher, R.id.ed_password, "secret123");
        Screens.click(launcher, R.id.tv_sigin_in);
        Activity select = open(Screens.nextStarted(launcher));
        assertEquals(ProgramSelectActivity.class, select.getClass());
        // The progress container turning GONE is taken as the sign that the program list has
        // loaded.
        Screens.idleUntil(() -> select.findViewById(R.id.lin_progress_container).getVisibility() == View.GONE);
        picture(select, "program-select");

        Screens.choose((ProgramSelectActivity) select, "2");
        Activity home = open(Screens.nextStarted(select));
        assertEquals(ProgramActivity.class, home.getClass());
        android.support.v7.widget.RecyclerView grid = home.findViewById(R.id.recycler_subject);
        // Waits for a child whose container already has a click listener, because a cell that is
        // only laid out cannot be tapped yet.
        Screens.idleUntil(() -> grid.getChildCount() > 0
                && grid.getChildAt(0).findViewById(R.id.rel_subject_container).hasOnClickListeners());
        picture(home, "home");

        grid.getChildAt(0).findViewById(R.id.rel_subject_container).performClick();
        // Runs the queued fragment transaction, so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment chapters = (android.support.v4.app.DialogFragment)
                ((ProgramActivity) home).getSupportFragmentManager().findFragmentByTag("chapterListingFragment");
        Screens.idleUntil(() -> chapters.getView() != null && chapters.getView().findViewById(R.id.expandable_chapter) != null
                && ((android.widget.ExpandableListView) chapters.getView().findViewById(R.id.expandable_chapter)).getCount() > 0);
        // The dialog draws in its own window, so that window's decor view is pictured, not the
        // activity's.
        picture(chapters.getDialog().getWindow().getDecorView(), "chapters");
    }
}
