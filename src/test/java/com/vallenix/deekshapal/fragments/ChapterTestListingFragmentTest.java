/*
 * Robolectric tests of the test-listing sheet reached from the Test tab on home, which groups
 * tests by chapter, or by mock paper for a mock tile. A tall screen qualifier keeps every row the
 * tests tap drawn, so tap() can use the flat position as the child index without any scroll
 * offset. rows() draws each group and each child of an expanded group through the adapter itself
 * and turns them into strings, so a whole listing can be compared at once. The tests cover the
 * lock mark and the buy screen, subscribing, pull-to-refresh after a score is posted or a request
 * fails, and the empty view.
 */
package com.vallenix.deekshapal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;
import com.vallenix.deekshapal.SusbscriptionActivity;
import com.vallenix.deekshapal.TestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ChapterTestListingFragmentTest {
    private ProgramActivity home;
    /**
     * Set by openTests; the same tile gets a new sheet each time it is opened.
     */
    private ChapterListContainerFragment sheet;

    @Before
    public void setUp() {
        Screens.freshBackend();
        Screens.grantPermissions();
    }

    /** From home's Test tab: the test groups of the subject (or mock) tile at this position. */
    private ExpandableListView openTests(int tile) {
        sheet = Screens.testSubject(home, tile);
        // The inner listing carries the "all_chapters" tag, as in the chapter sheet.
        ExpandableListView list = sheet.getChildFragmentManager().findFragmentByTag("all_chapters").getView().findViewById(R.id.expandable_chapter);
        // The wait needs both an adapter and at least one group before rows or taps can be read.
        Screens.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    /** Each row as the list's adapter draws it: "title / name" for a group (" *" when locked), then its tests with their status. */
    private static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each view is drawn fresh, without a reused row, so the text comes from the adapter's
            // data and not from what is on screen.
            View group = adapter.getGroupView(g, list.isGroupExpanded(g), null, list);
            rows.add(((TextView) group.findViewById(R.id.tv_grouptext)).getText() + " / " + ((TextView) group.findViewById(R.id.tv_desc)).getText()
                    + (group.findViewById(R.id.img_lock_icon).getVisibility() == View.VISIBLE ? " *" : ""));
            // Child rows are listed only for expanded groups, and newlines in the child text
            // become spaces.
            for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                rows.add("  " + ((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.tv_childtext)).getText().toString().replace('\n', ' '));
            }
        }
        return rows;
    }

    private static void tap(ExpandableListView list, int flat) {
        View row = list.getChildAt(flat);
        // A test row carries tv_childtext and handles its own click, while a group row goes
        // through the list's item click.
        if (row.findViewById(R.id.tv_childtext) != null) {
            row.performClick();
        } else {
            list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        return Screens.nextStarted(home).getComponent().getClassName();
    }

    @Test
    public void subjectListsItsTestsByChapterAndPullingRefreshesThem() {
        home = Screens.home(Screens.programSelect(), "2");
        ExpandableListView list = openTests(0);
        // Expands chapter 1 so that its test row is listed under it.
        tap(list, 0);
        assertEquals(Arrays.asList("Chapter 1 / Units and Measurement", "  Units and Measurement: Test 1 Download",
                "Chapter 2 / Motion in a Straight Line *", "Chapter 3 / Laws of Motion *", "Chapter 4 / Work, Energy and Power *",
                "Chapter 5 / Gravitation *", "Chapter 6 / Oscillations *", "Chapter 7 / Waves *", "Chapter 8 / Thermodynamics *",
                "Chapter 9 / Electrostatics *", "Chapter 10 / Current Electricity *", "Chapter 11 / Magnetism *", "Chapter 12 / Optics *",
                "Physics / Comprehensive test *"), rows(list));

        // Posting a score for test 1 turns that row from "Download" into "Score board" once the
        // list reloads.
        Screens.send("POST", "/test/score-board/add", "test_id", "1", "marks", "4.00", "answer", "[[2],[],[]]",
                "time_taken", "1699963200000", "time_taken_for_test", "00:30", "time_per_question", "[[1],[1],[1]]");
        ((ChapterTestListingFragment) sheet.getChildFragmentManager().findFragmentByTag("all_chapters")).onRefresh();
        Screens.idleUntil(() -> rows(list).contains("  Units and Measurement: Test 1 Score board"));
    }

    @Test
    public void aPullThatFailsStopsItsSpinnerAndTheNextPullReloads() {
        home = Screens.home(Screens.programSelect(), "2");
        ExpandableListView list = openTests(0);
        tap(list, 0);
        ChapterTestListingFragment tests = (ChapterTestListingFragment) sheet.getChildFragmentManager().findFragmentByTag("all_chapters");
        SwipeRefreshLayout pull = tests.getView().findViewById(R.id.swipe_refresh_layout);
        String api = System.getProperty("api.base.url");
        System.setProperty("api.base.url", api + "/gone");
        // The spinner is turned on by hand because no real pull happened. The test then waits for
        // the failed reload to turn it off.
        pull.setRefreshing(true);
        tests.onRefresh();
        Screens.idleUntil(() -> !pull.isRefreshing());
        System.setProperty("api.base.url", api);

        // After the URL is restored, a score is posted and a second pull must both reload the rows
        // and stop the spinner.
        Screens.send("POST", "/test/score-board/add", "test_id", "1", "marks", "4.00", "answer", "[[2],[],[]]",
                "time_taken", "1699963200000", "time_taken_for_test", "00:30", "time_per_question", "[[1],[1],[1]]");
        pull.setRefreshing(true);
        tests.onRefresh();
        Screens.idleUntil(() -> rows(list).contains("  Units and Measurement: Test 1 Score board") && !pull.isRefreshing());
    }

    @Test
    public void mockListsItsTestsOpenAndLockedUntilTheProgramIsBought() {
        home = Screens.home(Screens.programSelect(), "2");
        // Tile 4 is a mock, whose only group expands on its own.
        ExpandableListView list = openTests(4);
        Screens.idleUntil(() -> list.isGroupExpanded(0));
        assertEquals(Arrays.asList("PUC Science Mock 1 / Mock test *", "  PUC Science Mock 1: Paper 1 Download"), rows(list));
        // Flat 1 is the paper row under the expanded mock.
        tap(list, 1);
        assertEquals(SusbscriptionActivity.class.getName(), started());

        Screens.backend().subscribeOffline("student@example.com", "2");
        sheet.dismiss();
        ExpandableListView bought = openTests(4);
        // After subscribing, the group loses its " *" and tapping the paper starts the test
        // screen.
        Screens.idleUntil(() -> rows(bought).equals(Arrays.asList("PUC Science Mock 1 / Mock test", "  PUC Science Mock 1: Paper 1 Download")));
        tap(bought, 1);
        assertEquals(TestActivity.class.getName(), started());
    }

    @Test
    public void lockedChaptersOpenTheBuyScreenAndASubjectWithoutTestsShowsItsEmptyView() {
        home = Screens.home(Screens.programSelect(), "2");
        ExpandableListView list = openTests(0);
        // No group is expanded, so flat 1 is chapter 2, which is locked.
        tap(list, 1);
        assertEquals(SusbscriptionActivity.class.getName(), started());
        assertFalse(list.isGroupExpanded(1));

        sheet.dismiss();
        // Tile 3 is a subject with no tests, and its listing shows the empty container.
        View listing = Screens.testSubject(home, 3).getChildFragmentManager().findFragmentByTag("all_chapters").getView();
        Screens.idleUntil(() -> listing.findViewById(R.id.empty_list_container_allchapters).getVisibility() == View.VISIBLE);
    }

    @Test
    public void freeProgramOpensEveryChapter() {
        home = Screens.home(Screens.programSelect(), "22");
        ExpandableListView list = openTests(0);
        tap(list, 1);
        // Chapter 2 opens even though no test rows are listed under it.
        assertTrue(list.isGroupExpanded(1));
        assertEquals(Arrays.asList("Chapter 1 / Matrices", "Chapter 2 / Determinants"), rows(list));
    }
}
