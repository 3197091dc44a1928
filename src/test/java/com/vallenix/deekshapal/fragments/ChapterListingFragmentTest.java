/*
 * Robolectric tests of the chapter sheet that opens from a subject tile on the program home
 * screen. Each test goes from program selection to home, taps a tile, and then finds the container
 * dialog by its "chapterListingFragment" tag and the inner listing by a child tag. The helpers map
 * flat list positions to drawn rows, drag the list with touch events to start paging, and tap
 * rows. After each step they idle the main looper so that clicks, fragment commits and backend
 * replies have landed before anything is asserted. The tests cover paging and retry after an
 * error, favourites, lock icons and subscriptions, section routing, and two models used on their
 * own.
 */
package com.vallenix.deekshapal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;
import com.vallenix.deekshapal.SusbscriptionActivity;
import com.vallenix.deekshapal.SynopsisActivity;
import com.vallenix.deekshapal.VideoPlayerActivity;

import unnamed.SubjectsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import unnamed.ChapterListingAdapter;
import unnamed.ChapterModel;

@RunWith(RobolectricTestRunner.class)
public class ChapterListingFragmentTest {
    private ProgramActivity home;
    /**
     * Set by openSubject and set again whenever a test reopens the sheet, so that chapters()
     * always reads the sheet now showing.
     */
    private ChapterListContainerFragment dialog;

    /**
     * Runs before every test, because some tests change backend state such as a subscription.
     */
    @Before
    public void setUp() {
        Screens.freshBackend();
        Screens.grantPermissions();
    }

    /** From the launcher: program choice, home, and a tap on the subject tile at this position. */
    private void openSubject(String programId, int tile) {
        home = Screens.home(Screens.programSelect(), programId);
        RecyclerView grid = home.findViewById(R.id.recycler_subject);
        // Clicking before the tile is drawn and wired would do nothing, so this waits for at least
        // tile+1 children and a click listener on that tile; for tile 1 that means childCount > 1.
        Screens.idleUntil(() -> grid.getChildCount() > tile
                && grid.getChildAt(tile).findViewById(R.id.rel_subject_container).hasOnClickListeners());
        grid.getChildAt(tile).findViewById(R.id.rel_subject_container).performClick();
        // Lets the dialog's fragment transaction commit so that the tag lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (ChapterListContainerFragment) home.getSupportFragmentManager().findFragmentByTag("chapterListingFragment");
    }

    private ExpandableListView chapters(String tag) {
        // The child fragment must already exist and have its view, or getView() here has nothing
        // to search.
        return dialog.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.expandable_chapter);
    }

    private static int groups(ExpandableListView list) {
        // A list with no adapter yet counts as zero groups, so idleUntil can poll this before the
        // first page arrives.
        return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
    }

    /** Drags the list up by a finger and lets go when it has come to rest. */
    private static void scrollToEnd(ExpandableListView list) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 5 px above the bottom edge; with a height of 1005 it starts at y=1000
        // and each of the 20 moves lifts it 50 px, ending at y=0.
        float x = list.getWidth() / 2f, bottom = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, bottom - i * bottom / 20, 0));
        }
        // The release comes 2000 ms after the down, long after the last move at 400 ms, so the
        // list sees no velocity and stops where the drag left it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ExpandableListView list, int flat) {
        // getChildAt counts only drawn rows, so the first visible flat position is subtracted;
        // flat 12 with row 10 at the top is child 2. A row that is off screen gives null.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static String rowText(ExpandableListView list, int flat, int id) {
        return ((TextView) row(list, flat).findViewById(id)).getText().toString();
    }

    /** Taps a chapter or section row of the list. */
    private static void tap(ExpandableListView list, int flat) {
        // performItemClick passes the flat position and id through the list's own group and child
        // click handling, which a plain view click would skip.
        list.performItemClick(row(list, flat), flat, list.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int lock(ExpandableListView list, int flat) {
        // The tests tell three states apart here: GONE for the free chapter, VISIBLE for a locked
        // one and INVISIBLE for an unlocked one.
        return row(list, flat).findViewById(R.id.img_lock_icon).getVisibility();
    }

    /** The chapter list of the first subject with its first chapter opened. */
    private ExpandableListView firstChapterOpened(String programId) {
        openSubject(programId, 0);
        ExpandableListView list = chapters("all_chapters");
        Screens.idleUntil(() -> groups(list) > 0);
        // Expanding chapter 1 puts its three sections at flat 1 to 3, so chapter 2 moves to flat
        // 4, which is the position the callers use.
        tap(list, 0);
        return list;
    }

    private String started() {
        // The class name of the next activity that home started, used to check where a tap led.
        return Screens.nextStarted(home).getComponent().getClassName();
    }

    @Test
    public void subjectOpensItsChaptersAndScrollingLoadsEachPageUntilTheLast() {
        openSubject("2", 0);
        ExpandableListView list = chapters("all_chapters");
        // The first page holds ten chapter groups.
        Screens.idleUntil(() -> groups(list) == 10);
        assertEquals("PHYSICS", ((TextView) dialog.getView().findViewById(R.id.tv_subjectname)).getText().toString());
        assertEquals("Chapter 1", rowText(list, 0, R.id.tv_grouptext));
        assertEquals("Units and Measurement", rowText(list, 0, R.id.tv_desc));
        // A page of chapters fills the sheet: scrolling it asks for the next.
        scrollToEnd(list);
        Screens.idleUntil(() -> groups(list) == 12);
        // The last page is in: another scroll asks for no more (a page past the end would empty the list).
        scrollToEnd(list);
        // Idling a further second gives any request time to come back, so a count still at 12
        // shows that nothing more was loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12, groups(list));
    }

    @Test
    public void aPageTheServerAnswersWithAnErrorIsAskedForAgainOnTheNextScroll() {
        openSubject("2", 0);
        ExpandableListView list = chapters("all_chapters");
        Screens.idleUntil(() -> groups(list) == 10);
        String api = System.getProperty("api.base.url");
        // Pointing the base URL at a path the server doesn't have makes the next page request
        // fail. The original URL is restored before the retry scroll.
        System.setProperty("api.base.url", api + "/gone");
        scrollToEnd(list);
        // String.valueOf turns a missing toast into "null", so the check can run before any toast
        // has been shown.
        Screens.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Not found"));
        System.setProperty("api.base.url", api);
        scrollToEnd(list);
        Screens.idleUntil(() -> groups(list) == 12);
    }

    @Test
    public void favouritesTabListsTheBookmarkedChapters() {
        openSubject("2", 0);
        // Switches the sheet to its favourites tab, which is a child fragment with its own tag.
        dialog.getView().findViewById(R.id.lin_fav_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = chapters("fav_chapters");
        // The test waits for the drawn children as well as the groups, because rowText reads rows
        // that are on screen.
        Screens.idleUntil(() -> groups(list) == 2 && list.getChildCount() == 2);
        assertEquals("Laws of Motion", rowText(list, 0, R.id.tv_desc));
        assertEquals("Gravitation", rowText(list, 1, R.id.tv_desc));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_fav_icon).getVisibility());
    }

    @Test
    public void unpaidProgramLocksChaptersPastTheFreeOneAndOpensTheBuyScreen() {
        ExpandableListView list = firstChapterOpened("2");
        assertEquals(View.GONE, lock(list, 0));
        // With chapter 1 expanded, flat 4 is chapter 2. It is free of the lock only once the
        // program is paid for.
        assertEquals(View.VISIBLE, lock(list, 4));
        tap(list, 4);
        assertEquals(SusbscriptionActivity.class.getName(), started());
        // A tap on a locked chapter opens the buy screen and leaves the group closed.
        assertFalse(list.isGroupExpanded(1));

        // The test subscribes the student on the backend and then reopens the same tile, so the
        // sheet loads again with the new state.
        Screens.backend().subscribeOffline("student@example.com", "2");
        dialog.dismiss();
        RecyclerView grid = home.findViewById(R.id.recycler_subject);
        grid.getChildAt(0).findViewById(R.id.rel_subject_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening makes a new sheet, so the field is read again.
        dialog = (ChapterListContainerFragment) home.getSupportFragmentManager().findFragmentByTag("chapterListingFragment");
        ExpandableListView paid = chapters("all_chapters");
        // The test waits for the lock to change as well as for the groups, because the paid state
        // may be drawn after the first page.
        Screens.idleUntil(() -> groups(paid) == 10 && lock(paid, 1) == View.INVISIBLE);
        // Nothing is expanded in the new list, so chapter 2 is at flat 1.
        tap(paid, 1);
        assertTrue(paid.isGroupExpanded(1));
    }

    @Test
    public void freeProgramHasNoLocksAndASubjectWithoutChaptersShowsItsEmptyView() {
        ExpandableListView list = firstChapterOpened("22");
        // In this free program chapter 2 has no visible lock.
        assertEquals(View.INVISIBLE, lock(list, 4));
        tap(list, 4);
        assertTrue(list.isGroupExpanded(1));

        dialog.dismiss();
        RecyclerView grid = home.findViewById(R.id.recycler_subject);
        // The second tile is a subject with no chapters, and its listing shows the empty container
        // instead of rows.
        grid.getChildAt(1).findViewById(R.id.rel_subject_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (ChapterListContainerFragment) home.getSupportFragmentManager().findFragmentByTag("chapterListingFragment");
        View listing = dialog.getChildFragmentManager().findFragmentByTag("all_chapters").getView();
        Screens.idleUntil(() -> listing.findViewById(R.id.empty_list_container_allchapters).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aChapterWithoutSectionsDrawnIntoAUsedRowShowsItsOwn() {
        Gson gson = new Gson();
        HashMap<String, ChapterModel> chapters = new HashMap<>();
        // Gson parses these loose literals with unquoted keys and single quotes. Chapter 1 has an
        // empty section list and chapter 2 has no section at all.
        chapters.put("1", gson.fromJson("{id: 1, chapter_name: 'Units', priority: 1, section: {data: []}}", ChapterModel.class));
        chapters.put("2", gson.fromJson("{id: 2, chapter_name: 'Waves', priority: 2}", ChapterModel.class));
        ChapterListingAdapter adapter = new ChapterListingAdapter(Screens.app());
        adapter.setData(Arrays.asList("1", "2"), chapters, true, 1, 0);
        FrameLayout parent = new FrameLayout(Screens.app());
        // The row drawn for group 0 is handed back as the reused view for group 1, as a scrolling
        // list would do. The asserts show that group 1 writes its own number, name and lock over
        // it.
        View row = adapter.getGroupView(1, false, adapter.getGroupView(0, false, null, parent), parent);
        assertEquals("Chapter 2", ((TextView) row.findViewById(R.id.tv_grouptext)).getText().toString());
        assertEquals("Waves", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_lock_icon).getVisibility());
    }

    @Test
    public void eachSectionTypeOpensItsScreenAndNeedsTheNetwork() {
        ExpandableListView list = firstChapterOpened("2");
        // With chapter 1 expanded, its three sections fill flat positions 1 to 3 in this order.
        assertEquals(Arrays.asList("Overview", "Synopsis", "Question Bank"), Arrays.asList(rowText(list, 1, R.id.tv_childtext),
                rowText(list, 2, R.id.tv_childtext), rowText(list, 3, R.id.tv_childtext)));
        tap(list, 2);
        assertEquals(SynopsisActivity.class.getName(), started());
        // Outside exam type "0" the overview is a synopsis too.
        tap(list, 1);
        assertEquals(SynopsisActivity.class.getName(), started());

        // With no active network, a section tap shows the connection toast and starts nothing.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(list, 2);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void overviewOfExamTypeZeroPlaysTheSectionsVideo() {
        ExpandableListView list = firstChapterOpened("44");
        tap(list, 1);
        Intent video = Screens.nextStarted(home);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // The expected URL comes from the backend base URL with "/api" replaced by the file path.
        assertEquals(Screens.backend().baseUrl().replace("/api", "/files/lesson.mp4"), video.getStringExtra("url_extra_tag"));
    }

    @Test
    public void aSubjectIsNeverEqualToNullOrToAnotherKind() {
        SubjectsModel physics = new SubjectsModel(1, "Physics", null);
        assertFalse(physics.equals(null) || physics.equals("Physics"));
        // Models with the same first argument are equal even when their names differ.
        assertTrue(physics.equals(new SubjectsModel(1, "", null)));
    }
}
