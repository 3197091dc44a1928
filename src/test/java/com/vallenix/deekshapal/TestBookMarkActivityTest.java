/*
 * Checks the favourites tab of a tile's sheet on home's Test tab against a reset backend. It
 * switches the sheet to favourites, waits for the expected number of rows and reads each one as
 * "count / chapter". Following the first row's started intent then opens TestBookMarkActivity,
 * where the bookmarked question is paged and its solution opened.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vallenix.deekshapal.fragments.ChapterListContainerFragment;
import com.vallenix.deekshapal.fragments.TestBookMarkSolutionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TestBookMarkActivityTest {
    private ProgramActivity home;

    @Before
    public void setUp() {
        Screens.freshBackend();
        Screens.grantPermissions();
    }

    /** The favourites tab of the subject (or mock) tile on home's Test tab, once its rows show: "count / chapter". */
    private RecyclerView favourites(int tile, int rows) {
        // Tile 0 is the first subject, and tile 4 is the mock tile.
        ChapterListContainerFragment sheet = Screens.testSubject(home, tile);
        sheet.getView().findViewById(R.id.lin_fav_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rows live in the sheet's child fragment tagged fav_chapters.
        RecyclerView list = sheet.getChildFragmentManager().findFragmentByTag("fav_chapters").getView().findViewById(R.id.recycler_view_test_fav);
        // The list fills after the tab switch, so the wait is for exactly the expected count of
        // rows.
        Screens.idleUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // tv_grouptext holds the count, for example "1 Q", and tv_desc holds the chapter or
            // mock name.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_grouptext)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_desc)).getText());
        }
        return rows;
    }

    @Test
    public void favouritesListBookmarkedQuestionsByChapterAndPageThroughThemWithSolutions() {
        home = Screens.home(Screens.programSelect(), "2");
        RecyclerView list = favourites(0, 2);
        assertEquals(Arrays.asList("1 Q / Units and Measurement", "1 Q / Comprehensive test"), rows(list));
        list.getChildAt(0).performClick();
        // The row's click starts the bookmark screen, which is built here from that intent.
        TestBookMarkActivity bookmarks = Robolectric.buildActivity(TestBookMarkActivity.class, Screens.nextStarted(home)).setup().get();
        assertEquals("Units and Measurement", Screens.text(bookmarks, R.id.img_deekshapal_txt));
        // One bookmarked question gives a single page.
        assertEquals(1, ((ViewPager) bookmarks.findViewById(R.id.bookmark_pager)).getAdapter().getCount());
        Screens.click(bookmarks, R.id.tv_bookmark_solution);
        // The solution fragment sits by its simple class name in the child manager of the fragment
        // in test_container.
        assertNotNull(bookmarks.getSupportFragmentManager().findFragmentById(R.id.test_container).getChildFragmentManager()
                .findFragmentByTag(TestBookMarkSolutionFragment.class.getSimpleName()));
    }

    @Test
    public void mockFavouritesListTheProgramsMockBookmarks() {
        home = Screens.home(Screens.programSelect(), "2");
        // The mock tile's favourites list the program's mock test with its one bookmark.
        assertEquals(Arrays.asList("1 Q / PUC Science Mock 1"), rows(favourites(4, 1)));
    }
}
