/*
 * Robolectric tests drive the home screen reached by ticking programs on the program-choice
 * screen, against a fake backend. They check the subject grid, the toolbar tabs, the program menu,
 * the buy bar, the notification badge and the upgrade dialog. Each test gets a fresh backend with
 * permissions granted in setUp, then waits on the main looper through Screens.idleUntil instead of
 * sleeping. The grid is read back as strings by tiles, so one list equality checks labels, icons
 * and click handlers together. Program menu rows are hit with dispatched touch events because that
 * list reacts to touches, not clicks.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Backend;
import unnamed.SubjectStaticAdapter;
import unnamed.SubjectsModel;

/**
 * A 360dp by 1400dp screen is tall enough that the grid lays out every tile as a child, which
 * tiles depends on because it reads only attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ProgramActivityTest {
    /**
     * Account whose enrolments, subscriptions and token the tests set or read on the backend, so
     * it has to be the account the screens act for.
     */
    private static final String EMAIL = "student@example.com";
    /**
     * Replaced in every setUp, so no enrolment or subscription carries over from one test to the
     * next.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // The backend is reset before permissions are granted, so each test starts with no
        // enrolments on record.
        backend = Screens.freshBackend();
        Screens.grantPermissions();
    }

    /** The grid's tiles in order: the label, "+" when it shows an icon and "*" when a tap opens it. */
    private static List<String> tiles(Activity home) {
        RecyclerView grid = home.findViewById(R.id.recycler_subject);
        List<String> tiles = new ArrayList<>();
        // With no grid yet the list comes back empty, so awaitTiles keeps polling instead of
        // failing on a null; a tile with an empty label, no icon and no listener reads as "".
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            tiles.add(((TextView) tile.findViewById(R.id.tv_subjectname_text)).getText()
                    + (((ImageView) tile.findViewById(R.id.img_subject_icon)).getDrawable() != null ? "+" : "")
                    + (tile.findViewById(R.id.rel_subject_container).hasOnClickListeners() ? "*" : ""));
        }
        return tiles;
    }

    /**
     * Polls until the tiles match; when the wait gives up with an AssertionError, assertEquals
     * runs once more so the failure shows both lists instead of a bare timeout.
     */
    private static void awaitTiles(Activity home, String... expected) {
        try {
            Screens.idleUntil(() -> tiles(home).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), tiles(home));
        }
    }

    /** Taps a row of a list the way a finger does, for lists that watch touches rather than clicks. */
    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Child bounds are relative to the list, the same frame dispatchTouchEvent uses; a row
        // with top 100 and height 60 is hit at y 130.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart with no move in between, so the list sees a tap
        // rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking the program selector opens the header menu, whose rows are the chosen programs
     * followed by the add-program entry.
     */
    private static RecyclerView openProgramMenu(ProgramActivity home) {
        Screens.click(home, R.id.cb_program_select);
        return home.findViewById(R.id.recylerview_header_courses);
    }

    @Test
    public void homeShowsTheProgramsSubjects() {
        // Chooses only program "2" on the choice screen and returns the home screen that this
        // starts.
        ProgramActivity home = Screens.home(Screens.programSelect(), "2");
        // All four subjects of program "2" show an icon and open on a tap.
        awaitTiles(home, "PHYSICS+*", "CHEMISTRY+*", "MATHEMATICS+*", "BIOLOGY+*");
    }

    @Test
    public void leavingHomeWhileItsSubscriptionStatusIsAskedDoesNotCrash() {
        ProgramSelectActivity select = Screens.programSelect();
        Screens.choose(select, "2");
        // Building the home screen by hand from the intent the choice screen started keeps the
        // controller, so the lifecycle can be driven step by step.
        ActivityController<ProgramActivity> controller = Robolectric.buildActivity(ProgramActivity.class, Screens.nextStarted(select)).setup();
        awaitTiles(controller.get(), "PHYSICS+*", "CHEMISTRY+*", "MATHEMATICS+*", "BIOLOGY+*");
        // Back from another screen, which asks the status again, and straight out before it answers.
        controller.pause().resume();
        // Destroyed straight after the resume, while the status request made on resume is still
        // unanswered.
        controller.pause().stop().destroy();
        // Runs the looper for two seconds of wall time so a late answer lands on the destroyed
        // screen; the test passes as long as nothing throws.
        long end = System.currentTimeMillis() + 2000;
        Screens.idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void testTabAddsTheMocksAndExamTypeZeroHidesTheTabs() {
        // Two programs are chosen; the first, "2", is the one the grid shows.
        ProgramActivity home = Screens.home(Screens.programSelect(), "2", "44");
        awaitTiles(home, "PHYSICS+*", "CHEMISTRY+*", "MATHEMATICS+*", "BIOLOGY+*");
        // The test tab appends the program's mock tests as two more tiles after its subjects.
        Screens.click(home, R.id.tv_toolbar_test);
        awaitTiles(home, "PHYSICS+*", "CHEMISTRY+*", "MATHEMATICS+*", "BIOLOGY+*",
                "PUC SCIENCE MOCK 1+*", "PUC SCIENCE MOCK 2+*");
        // The title tab goes back to the subjects alone, dropping the mock tiles.
        Screens.click(home, R.id.tv_toolbar_title);
        awaitTiles(home, "PHYSICS+*", "CHEMISTRY+*", "MATHEMATICS+*", "BIOLOGY+*");

        // Row 1 of the menu is the second chosen program, here "44".
        tap(openProgramMenu(home), 1);
        // This program's grid ends in a blank tile with no icon and no click.
        awaitTiles(home, "MATHEMATICS+*", "SCIENCE+*", "SOCIAL SCIENCE+*", "");
        // For this program the study tab strip and the test tab are both hidden.
        assertEquals(View.GONE, home.findViewById(R.id.sv_study_tab_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_toolbar_test).getVisibility());
    }

    @Test
    public void switchProgramReloadsTheGridAndAddNewProgramListsWhatIsEnrolled() {
        ProgramActivity home = Screens.home(Screens.programSelect(), "2", "22");
        awaitTiles(home, "PHYSICS+*", "CHEMISTRY+*", "MATHEMATICS+*", "BIOLOGY+*");
        // Program "2" is unpaid, so the buy bar has to appear before the switch, making its later
        // disappearance meaningful.
        Screens.idleUntil(() -> home.findViewById(R.id.rel_tv_include_buy).getVisibility() == View.VISIBLE);
        RecyclerView menu = openProgramMenu(home);
        // The profile icon is hidden while the menu is open and comes back once a program is
        // picked.
        assertEquals(View.GONE, home.findViewById(R.id.img_tool_profile).getVisibility());
        tap(menu, 1);
        // The picked program is stored at once, before the grid reloads.
        assertEquals("22", Screens.prefs().getString("COURSE_ID_NEW", ""));
        awaitTiles(home, "MATHEMATICS+*", "PHYSICS+*");
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_tool_profile).getVisibility());
        // Program "22" needs no purchase, so the buy bar goes away with the switch.
        assertEquals(View.GONE, home.findViewById(R.id.rel_tv_include_buy).getVisibility());

        // Subscribes program "2" on the backend only, so the choice screen must read it back from
        // there.
        backend.subscribeOffline(EMAIL, "2");
        openProgramMenu(home);
        openProgramMenu(home);
        // Three clicks on the selector, then a tap on row 2, the add-program entry, which finishes
        // home.
        tap(openProgramMenu(home), 2);
        assertTrue(home.isFinishing());
        // Starts the choice screen from the intent home just started.
        ProgramSelectActivity select = Robolectric.buildActivity(ProgramSelectActivity.class,
                Screens.nextStarted(home)).setup().get();
        // nextStarted took the one started intent; a second would mean the tap opened two screens.
        assertNull("one tap, one screen", shadowOf(home).getNextStartedActivity());
        Screens.idleUntil(() -> select.findViewById(R.id.lin_progress_container).getVisibility() == View.GONE);
        RecyclerView list = select.findViewById(R.id.recycler_view_courses);
        // Row 0, the paid program, shows a price starting with "Paid Rs499, "; row 1 reads
        // "Subscribed"; row 2 can still be ticked.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tvprogramPrice)).getText().toString()
                .startsWith("Paid Rs499, "));
        assertEquals("Subscribed", ((TextView) list.getChildAt(1).findViewById(R.id.tvprogramPrice)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.cbEnrollProgram).getVisibility());
    }

    @Test
    @Config(qualifiers = "+hdpi")
    public void programMenuTextKeepsItsSizeOnAFractionalDensity() {
        // At hdpi a dp is 1.5 px, so the 20dp dimension is 30 px; the menu text must equal it
        // within half a pixel.
        ProgramActivity home = Screens.home(Screens.programSelect(), "22");
        TextView program = openProgramMenu(home).getChildAt(0).findViewById(R.id.itemHeaderProgramName);
        assertEquals(home.getResources().getDimension(R.dimen.text_size_20dp), program.getTextSize(), 0.5f);
    }

    @Test
    public void aTileMovedByARemovalBeforeItOpensItsOwnSubject() {
        ProgramActivity home = Screens.home(Screens.programSelect(), "2");
        awaitTiles(home, "PHYSICS+*", "CHEMISTRY+*", "MATHEMATICS+*", "BIOLOGY+*");
        RecyclerView grid = home.findViewById(R.id.recycler_subject);
        ((SubjectStaticAdapter) grid.getAdapter()).removeSubject(new SubjectsModel(1, "Physics", null));
        // Removing Physics through the adapter moves Chemistry from position 1 to 0; the wait ends
        // once the laid-out tile at 0 reads CHEMISTRY.
        Screens.idleUntil(() -> grid.getLayoutManager().findViewByPosition(0) != null && ((TextView) grid.getLayoutManager()
                .findViewByPosition(0).findViewById(R.id.tv_subjectname_text)).getText().toString().equals("CHEMISTRY"));
        // Clicking that tile must open Chemistry, so the click handler has to use the tile's
        // current position, not the one it was bound at.
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.rel_subject_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = home.getSupportFragmentManager().findFragmentByTag("chapterListingFragment").getView();
        assertEquals("CHEMISTRY", ((TextView) sheet.findViewById(R.id.tv_subjectname)).getText().toString());
    }

    @Test
    public void badgeShowsUnreadNotificationsAndToolbarIconsOpenTheirScreens() {
        ProgramActivity home = Screens.home(Screens.programSelect(), "22");
        // The badge shows the backend's two unread notifications for this account.
        Screens.idleUntil(() -> Screens.text(home, R.id.tv_notification_count).equals("2"));
        Screens.click(home, R.id.img_tool_profile);
        // Each toolbar icon starts its own screen: profile first, then notifications.
        assertEquals(ProfileActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
        Screens.click(home, R.id.img_tool_notifications);
        assertEquals(NotificationActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void buyBarShowsForAnUnpaidProgramAndTheGridReloadsOnReturn() {
        ProgramActivity home = Screens.home(Screens.programSelect(), "2");
        Screens.idleUntil(() -> home.findViewById(R.id.rel_tv_include_buy).getVisibility() == View.VISIBLE);
        // Program "2" is unpaid, so the bar offers it for 499.
        assertEquals("Buy Rs 499", Screens.text(home, R.id.tv_recyler_view_continue));
        home.findViewById(R.id.rel_tv_include_buy).performClick();
        // The buy screen is started for a result, which the test answers by hand below.
        ShadowActivity.IntentForResult buy = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SusbscriptionActivity.class.getName(), buy.intent.getComponent().getClassName());

        // The subscription is made on the backend before the result arrives, and the result is a
        // cancel: the return alone has to reload the grid and hide the bar.
        backend.subscribeOffline(EMAIL, "2");
        shadowOf(home).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        Screens.idleUntil(() -> home.findViewById(R.id.rel_tv_include_buy).getVisibility() == View.GONE);
        awaitTiles(home, "PHYSICS+*", "CHEMISTRY+*", "MATHEMATICS+*", "BIOLOGY+*");
    }

    @Test
    public void upgradePromptWhenTheServerNeedsANewerApp() {
        // Makes the backend require a newer app version and supply the message the prompt has to
        // show.
        backend.requireApp(2, "2.0", "Version 2.0 is out.");
        ProgramActivity home = Screens.home(Screens.programSelect(), "22");
        Screens.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("upgradeDialog") != null);
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("upgradeDialog");
        // The prompt shows the server's message text unchanged.
        assertEquals("Version 2.0 is out.", ((TextView) prompt.getView().findViewById(R.id.tv_upgrade_suggestion)).getText().toString());
        prompt.getView().findViewById(R.id.tv_upgrade_btn).performClick();
        // The upgrade button opens the store address from the string resource with ACTION_VIEW.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(home.getString(R.string.playstore_url), store.getDataString());
        // The later button removes the dialog once the looper has run the dismissal.
        prompt.getView().findViewById(R.id.tv_later_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isAdded());
    }
}
