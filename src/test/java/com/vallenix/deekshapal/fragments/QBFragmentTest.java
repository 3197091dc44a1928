/*
 * Robolectric tests of the question-bank tab inside the synopsis screen. questionTab() starts from
 * a fresh backend, builds the synopsis activity with the intent for the first chapter's section 2,
 * moves the pager to tab 2, takes that tab's QBFragment and waits for its first page. The row
 * helpers come from QuestionBankActivityTest. The tests open the swipe and detail dialogs, add a
 * bookmark and remove it from the menu, show the synopsis detail dialog, and check that a page the
 * server refused is asked for again.
 */
package com.vallenix.deekshapal.fragments;

import static com.vallenix.deekshapal.QuestionBankActivityTest.rows;
import static com.vallenix.deekshapal.QuestionBankActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.Screens;
import com.vallenix.deekshapal.SynopsisActivity;
import com.vallenix.deekshapal.models.BookmarkModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.ApiUrls;
import unnamed.ResourceModel;
import unnamed.SubsectionDetailsModel;

@RunWith(RobolectricTestRunner.class)
public class QBFragmentTest {
    private SynopsisActivity synopsis;

    /**
     * The looper is idled first so that a dialog just asked to show has been committed before it
     * is looked up by tag.
     */
    private DialogFragment dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) synopsis.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** From home: the synopsis of the first chapter and its question tab, once its first page is in. */
    private RecyclerView questionTab() {
        Screens.freshBackend();
        Screens.grantPermissions();
        synopsis = Robolectric.buildActivity(SynopsisActivity.class,
                Screens.firstChapterSection(Screens.home(Screens.programSelect(), "2"), 2)).setup().get();
        ViewPager tabs = synopsis.findViewById(R.id.pager);
        // The pager gets its adapter only after the screen's data arrives, so the test waits
        // before switching tabs.
        Screens.idleUntil(() -> tabs.getAdapter() != null);
        tabs.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((QBFragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView()
                .findViewById(R.id.recycler_study_materials_list);
        Screens.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void synopsisQuestionTabListsSwipesShowsDetailAndBookmarks() {
        RecyclerView list = questionTab();
        Screens.idleUntil(() -> rows(list).equals(Arrays.asList("Q.1", "Q.2")));

        // A tap on the second question opens the swipe dialog on that question, at index 1 of 2.
        shown(list, 1).performClick();
        ViewPager pages = dialog("dialog").getView().findViewById(R.id.pager_ques_swipe);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertTrue(pages.getAdapter().instantiateItem(pages, 1) instanceof QBSubSectionDetailFragment);
        dialog("dialog").dismiss();

        // A long press opens the single-question detail under the same "dialog" tag.
        shown(list, 0).performLongClick();
        DialogFragment detail = dialog("dialog");
        RecyclerView answers = detail.getView().findViewById(R.id.recycler_qbdetails);
        // The question, its answer and the one more answer image of /resources/{id}.
        Screens.idleUntil(() -> answers.getAdapter().getItemCount() == 3);
        detail.getView().findViewById(R.id.img_favouite_btn).performClick();
        // The star on the first row appears once the bookmark call has come back.
        Screens.idleUntil(() -> rows(list).equals(Arrays.asList("Q.1*", "Q.2")));
        assertTrue(BookmarkModel.existsForResource(1, 1, 2, 3));
        detail.dismiss();

        // Because the question is bookmarked, its row menu offers removal.
        shown(list, 0).findViewById(R.id.img_menu_btn).performClick();
        DialogFragment menu = dialog("menudialog");
        assertEquals(synopsis.getString(R.string.remove_bookmark_text),
                ((TextView) menu.getView().findViewById(R.id.tv_bookmark_text)).getText().toString());
        menu.getView().findViewById(R.id.lin_addbookmark_btn).performClick();
        Screens.idleUntil(() -> rows(list).equals(Arrays.asList("Q.1", "Q.2")));
        assertEquals("Bookmark removed.", ShadowToast.getTextOfLatestToast());
        assertFalse(BookmarkModel.existsForResource(1, 1, 2, 3));

        // The synopsis detail dialog: the question, its answer and the one more answer image of /resources/{id}.
        ResourceModel question = new Gson().fromJson(Screens.send("GET", "/chapters/1/sections/2/subsections/3?include=resource:page(10|1)")
                .toString(), SubsectionDetailsModel.class).getResource().getResources().get(0);
        // Numbers the question so that the dialog labels it "Q.1".
        question.setQuestionNo(1);
        QBSynopsisDetailsFragment.newInstance(question, false).show(synopsis.getSupportFragmentManager(), "synopsisdetail");
        RecyclerView shown = dialog("synopsisdetail").getView().findViewById(R.id.recycler_qbdetails);
        Screens.idleUntil(() -> shown.getAdapter().getItemCount() == 3);
        assertEquals("Q.1", ((TextView) shown(shown, 0).findViewById(R.id.tv_resource_no)).getText().toString());
    }

    @Test
    public void aPageTheServerAnswersWithAnErrorIsAskedForAgainOnTheNextScroll() {
        // The static page size is lowered for this test and restored in finally, so the other
        // tests still use the usual size.
        int pageSize = ApiUrls.QUESTION_PAGE_SIZE;
        ApiUrls.QUESTION_PAGE_SIZE = 1;
        try {
            // A page a question: the end of the first asks for the second, which the server refuses.
            RecyclerView list = questionTab();
            // The first question's image makes the list long enough to scroll.
            Screens.idleUntil(() -> list.canScrollVertically(1));
            View progress = ((View) list.getParent()).findViewById(R.id.lin_progress_container);
            String api = System.getProperty("api.base.url");
            System.setProperty("api.base.url", api + "/gone");
            // A large scrollBy jumps to the end. The progress view shows at once, before the
            // failing request returns.
            list.scrollBy(0, 100_000);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // The progress hides again once the refused request has finished.
            Screens.idleUntil(() -> progress.getVisibility() == View.GONE);
            System.setProperty("api.base.url", api);
            // Back a little and to the end again: the same page is asked for, and comes.
            list.scrollBy(0, -100);
            list.scrollBy(0, 100_000);
            Screens.idleUntil(() -> rows(list).equals(Arrays.asList("Q.1", "Q.2")));
        } finally {
            ApiUrls.QUESTION_PAGE_SIZE = pageSize;
        }
    }
}
