/*
 * Robolectric tests of the chapter section screen, opened the way a user reaches it: program
 * select, then home with program 2, then the first chapter of the first subject, then the section
 * at a given row. The helpers let a test read the pager, bring a page to the front and fetch its
 * fragment, send a short tap as a real touch, and build the URL of a file the backend serves. The
 * tests check the tab strip and page types, the PDF viewer and its full-screen view, the video
 * player, and image zoom.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.vallenix.deekshapal.adpters.SynopsisAdapter;
import com.vallenix.deekshapal.fragments.ImageZoomingFragment;
import com.vallenix.deekshapal.fragments.PDFFragment;
import com.vallenix.deekshapal.fragments.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import unnamed.ChapterSectionModel;

@RunWith(RobolectricTestRunner.class)
public class SynopsisActivityTest {
    private SynopsisActivity synopsis;

    @Before
    public void setUp() {
        // A fresh backend keeps every test on the seed data, and the granted permissions keep
        // dialogs out of the way.
        Screens.freshBackend();
        Screens.grantPermissions();
    }

    /** From home's chapter list: the first chapter of Physics, then its section at this row (1 Overview, 2 Synopsis). */
    private void open(int row) {
        // Calls are read inside-out: programSelect signs in and reaches program choice, home ticks
        // program 2, and firstChapterSection returns the intent that builds this screen.
        synopsis = Robolectric.buildActivity(SynopsisActivity.class,
                Screens.firstChapterSection(Screens.home(Screens.programSelect(), "2"), row)).setup().get();
        // Waits for the pager's adapter, which the screen sets only once the section has answered.
        Screens.idleUntil(() -> pager().getAdapter() != null);
    }

    private ViewPager pager() {
        return synopsis.findViewById(R.id.pager);
    }

    private Fragment page(int position) {
        // Bringing the page to the front and idling attaches its fragment before the adapter is
        // asked for it.
        pager().setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) pager().getAdapter().instantiateItem(pager(), position);
    }

    private static void tap(View view) {
        // Uses one timestamp for both events, with the up event 100 ms after the down event at the
        // same point (10, 10), so the view reads a short tap and not a drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String file(String name) {
        // Swaps the /api part of the base URL for the files path; if the base ended in /api, for
        // example, the result ends in /files/notes.pdf.
        return Screens.backend().baseUrl().replace("/api", "/files/" + name);
    }

    @Test
    public void oneTabPerSubsectionEachShownByItsType() {
        open(2);
        TabLayout tabs = synopsis.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Section row 2 has three subsections, and there is one tab for each.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Notes", tabs.getTabAt(1).getText().toString());
        assertTrue(page(0) instanceof VideoFragment);
        assertTrue(page(1) instanceof PDFFragment);
    }

    @Test
    public void theOverviewsSingleSubsectionHidesTheTabStrip() {
        open(1);
        // A single subsection hides the tab strip, leaving the pager with one page.
        assertEquals(View.GONE, synopsis.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(1, pager().getAdapter().getCount());
        assertTrue(page(0) instanceof VideoFragment);
    }

    @Test
    public void aSubsectionOfAnUnknownTypeGetsABlankPage() {
        open(1);
        // Gson reads the single quotes and the unquoted names here; type 4 matches neither the
        // video page nor the notes page checked above.
        ChapterSectionModel slides = new Gson().fromJson("{sub_section_id: 9, sub_section_name: 'Slides', type: 4}", ChapterSectionModel.class);
        // Replaces the adapter with one holding only this subsection, so page 0 is built from it.
        pager().setAdapter(new SynopsisAdapter(synopsis, synopsis.getSupportFragmentManager(), 0, Arrays.asList(slides), 0, 0, 1, 1, false));
        assertNotNull(page(0));
    }

    @Test
    public void notesPdfLoadsInTheViewerAndATapOpensItFullScreen() throws Exception {
        open(2);
        WebView viewer = page(1).getView().findViewById(R.id.pdf_webview);
        String pdf = file("notes.pdf");
        // The viewer loads the PDF's URL, encoded, inside the embedding URL; the test waits until
        // that is the last URL loaded.
        Screens.idleUntil(() -> ("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdf))
                .equals(shadowOf(viewer).getLastLoadedUrl()));
        try (InputStream in = new URL(pdf).openStream()) {
            // ISO_8859_1 maps each byte to one character, so the binary file still gives the %PDF-
            // header intact.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        }
        // The shadow never finishes a page load on its own, so the test reports one itself.
        shadowOf(viewer).getWebViewClient().onPageFinished(viewer, shadowOf(viewer).getLastLoadedUrl());
        tap(viewer);
        Intent full = shadowOf(synopsis).getNextStartedActivity();
        PDFFullScreenActivity notes = Robolectric.buildActivity(PDFFullScreenActivity.class, full).setup().get();
        assertEquals("Notes", Screens.text(notes, R.id.img_deekshapal_txt));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdf),
                shadowOf((WebView) notes.findViewById(R.id.pdf_webview_full_screen)).getLastLoadedUrl());
    }

    /**
     * Checks the secure window flag, the video URL, and both ways the player screen can close.
     */
    @Test
    public void videoPlaysSecuredAndClosesAtItsEndOrOnAnError() {
        open(2);
        View video = page(0).getView();
        Screens.idleUntil(() -> {
            // Clicks again on each round, because a click made before the fragment has its data
            // starts nothing.
            video.performClick();
            // peek leaves the intent in the queue, so the get below still finds it.
            return shadowOf(synopsis).peekNextStartedActivity() != null;
        });
        Intent play = shadowOf(synopsis).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // FLAG_SECURE must be set on the player's window.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video_player_view));
        assertEquals(file("lesson.mp4"), view.getVideoURIString());
        // Reporting the video as prepared starts playback.
        view.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        // Not handled here, so the player goes on to its completion, which closes the screen.
        assertFalse(view.getOnErrorListener().onError(null, 1, 0));
        assertEquals("Video Error Occured", ShadowToast.getTextOfLatestToast());
        view.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void questionImageZoomsScaledToHalfItsHeight() {
        open(2);
        // Shows the dialog under the tag used to find it below, then idles so that its view is
        // created.
        ImageZoomingFragment.newInstance(file("figure.png")).show(synopsis.getSupportFragmentManager(), "zoomingDialog");
        shadowOf(Looper.getMainLooper()).idle();
        ImageZoomingFragment zoom = (ImageZoomingFragment) synopsis.getSupportFragmentManager().findFragmentByTag("zoomingDialog");
        ImageView image = zoom.getView().findViewById(R.id.img_zoom);
        // Picasso hands its results over in batches 200 ms apart, on the clock of the looper.
        Screens.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The served image is 120 x 2400: over the 2048 limit, so its height is halved.
        assertEquals(120, bitmap.getWidth());
        assertEquals(1200, bitmap.getHeight());
    }
}
