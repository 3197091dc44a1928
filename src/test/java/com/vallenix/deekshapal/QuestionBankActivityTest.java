/*
 * Robolectric tests cover the question bank screen: mark-type tabs in a ViewPager, each a
 * QBListFragment list of questions loaded a page at a time from the fake backend, a difficulty bar
 * that reloads every tab, the swipe and detail dialogs, and bookmarks held locally and on the
 * server. The open helper builds the launch intent from the chapters API, start launches the
 * screen and waits for the pager adapter, and tab picks a page and waits for its first rows. The
 * rows helper renders every adapter position into strings such as "Q.3*" or a header name.
 * Expected lists come from range and concat, and awaitRows compares them. The last tests drive the
 * adapters directly to check that a reused row drops what an earlier question set on it.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallenix.deekshapal.customViews.QBBottomBars;
import com.vallenix.deekshapal.fragments.QBListFragment;
import com.vallenix.deekshapal.models.BookmarkModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChapterModel;
import unnamed.ChaptersNetworkModel;
import unnamed.QuestionAnswerAdapter;
import unnamed.QuestionDetailsAdapter;
import unnamed.ResourceAdapter;
import unnamed.ResourceModel;
import unnamed.SubsectionResourceAdapter;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankActivityTest {
    /**
     * Set by start, so every test has to call open or start before it touches bank.
     */
    private QuestionBankActivity bank;

    @Before
    public void setUp() {
        // Every test runs with a fresh backend and a signed-in student, and the chapter request in
        // open needs that sign-in.
        Screens.freshBackend();
        Screens.grantPermissions();
        Screens.signIn("student@example.com", "secret123");
    }

    /** Opens the "Question Bank" section of the first chapter of Physics with the intent the chapter list builds. */
    private void open(boolean favourites) {
        // Reads the first chapter of subject 1 from the same API the chapter list uses, with the
        // section items included.
        ChapterModel model = new Gson().fromJson(Screens.send("GET", "/subjects/1/chapters?page=1&include=section:page(3|0)")
                .toString(), ChaptersNetworkModel.class).getChapters().get(0);
        // A plain activity only serves as the context for newIntent.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Section item 2 is the Question Bank section; favourites picks the bookmarked-only bank.
        start(QuestionBankActivity.newIntent(list, model, model.getSection().getItems().get(2).getSectionId(), favourites));
    }

    private void start(Intent intent) {
        bank = Robolectric.buildActivity(QuestionBankActivity.class, intent).setup().get();
        // The pager adapter is set after the activity's own loading, so the helper waits for it
        // before returning.
        Screens.idleUntil(() -> pager().getAdapter() != null);
    }

    private ViewPager pager() {
        return bank.findViewById(R.id.viewpager_study_materials);
    }

    /** The question list of a mark tab, once its first answer is in. */
    private RecyclerView tab(int position) {
        // Selecting the page and running the looper makes the pager create that tab's fragment
        // before it is looked up.
        pager().setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        QBListFragment page = (QBListFragment) pager().getAdapter().instantiateItem(pager(), position);
        RecyclerView list = page.getView().findViewById(R.id.recycler_study_materials_list);
        // Waits for the first answer, so callers see a list that already holds rows.
        Screens.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** A row of a list, bound as the list binds it. */
    public static View row(RecyclerView list, int position) {
        // Binding a fresh holder for each position reads rows the list has not laid out, using
        // that position's view type so headers get their own layout.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A row as the list shows it, scrolled into view: what a finger taps. */
    public static View shown(RecyclerView list, int position) {
        // Scrolls the row into view and waits for its laid-out view, the one that carries the
        // list's real listeners.
        list.scrollToPosition(position);
        Screens.idleUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The rows of a list as shown: "Q.n" (with "*" when its bookmark icon shows) or a header's name. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            View fav = row.findViewById(R.id.img_fav_icon);
            // Header rows are a bare TextView with no bookmark icon; a question row counts as
            // starred only when its icon is present and visible.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.tv_resource_no);
            rows.add(text.getText() + (fav != null && fav.getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    /**
     * Both ends are included: range(1, 3) gives Q.1, Q.2, Q.3.
     */
    private static List<String> range(int from, int to) {
        List<String> rows = new ArrayList<>();
        for (int n = from; n <= to; n++) {
            rows.add("Q." + n);
        }
        return rows;
    }

    /**
     * Strings go in as they are and lists are flattened, so concat("Hard", range(1, 2)) gives
     * Hard, Q.1, Q.2.
     */
    private static List<String> concat(Object... parts) {
        List<String> all = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String) {
                all.add((String) part);
            } else {
                for (Object o : (List<?>) part) {
                    all.add((String) o);
                }
            }
        }
        return all;
    }

    /**
     * Polls until the rows match, then repeats the comparison with assertEquals so a timeout shows
     * both lists.
     */
    private void awaitRows(RecyclerView list, List<String> expected) {
        try {
            Screens.idleUntil(() -> rows(list).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(list));
        }
    }

    /** Scrolls a list to its end; true when that asked for another page. */
    private static boolean scrollAsksForMore(RecyclerView list) {
        // A scroll far past the end reaches the last row; the list's parent is the fragment view
        // that holds the progress container.
        list.scrollBy(0, 100_000);
        View fragment = (View) list.getParent();
        return fragment.findViewById(R.id.lin_progress_container).getVisibility() == View.VISIBLE;
    }

    private DialogFragment dialog(String tag) {
        // Runs pending fragment transactions before the lookup, so a dialog just shown or
        // dismissed is seen as it is.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) bank.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void fromHomeABankSectionShowsMarkTabsAndDifficultiesAndPagesItsQuestions() {
        // Opens the bank section from the first chapter of Physics, the way a user reaches it from
        // home.
        start(Screens.firstChapterSection(Screens.home(Screens.programSelect(), "2"), 3));

        assertEquals("Units and Measurement", Screens.text(bank, R.id.tv_center_title));
        TabLayout tabs = bank.findViewById(R.id.tabs_mark_type);
        assertEquals(Arrays.asList("ALL", "1 Mark", "2 Marks", "4 Marks"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString(), tabs.getTabAt(3).getText().toString()));
        ViewGroup bar = bank.findViewById(R.id.QBBottom_bars);
        // The bar has one item for each difficulty, with Easy selected first.
        assertEquals(2, bar.getChildCount());
        assertEquals("Easy", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("Hard", ((TextView) bar.getChildAt(1)).getText().toString());
        assertTrue(bar.getChildAt(0).isSelected());

        // The first difficulty: twelve easy questions, ten a page; the list asks for more at its end until the last page.
        RecyclerView all = tab(0);
        // The first page holds ten of the twelve easy questions.
        awaitRows(all, range(1, 10));
        // Reaching the end requests page two, which brings the list to twelve; once all twelve are
        // in, a scroll to the end asks for nothing more.
        assertTrue(scrollAsksForMore(all));
        awaitRows(all, range(1, 12));
        assertFalse(scrollAsksForMore(all));
    }

    @Test
    public void choosingADifficultyReloadsEveryTabWhichThenRollsOverToTheEasierOne() {
        open(false);
        RecyclerView all = tab(0);
        awaitRows(all, range(1, 10));
        RecyclerView oneMark = tab(1);
        awaitRows(oneMark, range(1, 3));
        ((ViewGroup) bank.findViewById(R.id.QBBottom_bars)).getChildAt(1).performClick();
        // Hard ones first under their header; when they run out, the easy ones under theirs, a page at a time.
        awaitRows(oneMark, concat("Hard", range(1, 2), "Easy", range(3, 5)));
        // The ALL tab shows four hard questions and a first page of ten easy ones; its next page
        // adds the last two easy, Q.15 and Q.16, then asks for no more.
        awaitRows(all, concat("Hard", range(1, 4), "Easy", range(5, 14)));
        assertTrue(scrollAsksForMore(all));
        awaitRows(all, concat("Hard", range(1, 4), "Easy", range(5, 16)));
        assertFalse(scrollAsksForMore(all));
        RecyclerView fourMarks = tab(3);
        // The 4-mark tab reloaded as well: one hard question, then three easy.
        awaitRows(fourMarks, concat("Hard", "Q.1", "Easy", range(2, 4)));
    }

    @Test
    public void aTapOnTheDifficultyBarIsReportedOnce() {
        // A bar built alone, with no screen around it, shows that one tap produces one listener
        // call.
        QBBottomBars bar = new QBBottomBars(Screens.app());
        bar.setItems(Arrays.asList(new QBBottomBars.BottomBarItem(), new QBBottomBars.BottomBarItem()), R.layout.item_qb_bottombars);
        List<Integer> tapped = new ArrayList<>();
        // The listener records the id of each button it is given.
        bar.setBottomBarSelectionListener((button, color) -> tapped.add(button.getId()));
        bar.getChildAt(1).performClick();
        // Tapping the second item reports id 1 once and selects that item.
        assertEquals(Arrays.asList(1), tapped);
        assertTrue(bar.getChildAt(1).isSelected());
    }

    @Test
    public void aQuestionOpensInTheSwipePagerAndItsDetailWithAnswersZoomAndVideo() {
        open(false);
        RecyclerView all = tab(0);
        awaitRows(all, range(1, 10));
        // A tap on the second row opens the swipe pager at item 1, the same index as the row.
        shown(all, 1).performClick();
        DialogFragment swipe = dialog("dialog");
        ViewPager pages = swipe.getView().findViewById(R.id.pager_ques_swipe);
        assertEquals(1, pages.getCurrentItem());
        // It fetches the pages after the list's own.
        Screens.idleUntil(() -> pages.getAdapter().getCount() == 12);
        // The detail dialog below reuses the "dialog" tag, so the swipe dialog is dismissed first.
        swipe.dismiss();

        // A long press opens the detail dialog for the same question.
        shown(all, 1).performLongClick();
        DialogFragment detail = dialog("dialog");
        RecyclerView answers = detail.getView().findViewById(R.id.recycler_qbdetails);
        // The question, its answer "A" and the two more answer images of /resources/{id}.
        Screens.idleUntil(() -> answers.getAdapter().getItemCount() == 4);
        // Row 1 holds the answer, labelled "A"; tapping row 3, an extra answer image, opens the
        // zoom dialog.
        assertEquals("A", ((TextView) row(answers, 1).findViewById(R.id.tv_resource_no)).getText().toString());
        row(answers, 3).performClick();
        assertNotNull(dialog("zoomingDialog"));

        // The video button starts the player with the lesson file's URL, built from the backend's
        // base URL.
        View video = detail.getView().findViewById(R.id.img_video_btn);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        Intent play = shadowOf(bank).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Screens.backend().baseUrl().replace("/api", "/files/lesson.mp4"), play.getStringExtra("url_extra_tag"));
    }

    @Test
    public void bookmarksFromTheMenuAndTheDetailShowInEveryListAndTheFavouritesBank() {
        open(false);
        RecyclerView all = tab(0);
        awaitRows(all, range(1, 10));
        RecyclerView oneMark = tab(1);
        awaitRows(oneMark, range(1, 3));

        // The row menu's bookmark entry closes the menu, shows a toast and adds a local bookmark
        // row for the question.
        shown(all, 0).findViewById(R.id.img_menu_btn).performClick();
        dialog("menudialog").getView().findViewById(R.id.lin_addbookmark_btn).performClick();
        Screens.idleUntil(() -> dialog("menudialog") == null);
        assertEquals("Bookmark added.", ShadowToast.getTextOfLatestToast());
        assertTrue(BookmarkModel.existsForResource(1, 1, 3, 7));

        // Bookmarking from the detail dialog updates both open lists at once; Q.1 is the same
        // question in the ALL and 1-mark tabs.
        shown(all, 1).performLongClick();
        DialogFragment detail = dialog("dialog");
        detail.getView().findViewById(R.id.img_favouite_btn).performClick();
        Screens.idleUntil(() -> rows(all).get(1).equals("Q.2*"));
        assertEquals(concat("Q.1*", "Q.2*", range(3, 10)), rows(all));
        assertEquals(concat("Q.1*", range(2, 3)), rows(oneMark));
        detail.dismiss();

        // The same menu entry on a bookmarked question removes the bookmark and clears its star.
        shown(all, 0).findViewById(R.id.img_menu_btn).performClick();
        dialog("menudialog").getView().findViewById(R.id.lin_addbookmark_btn).performClick();
        Screens.idleUntil(() -> rows(all).get(0).equals("Q.1"));
        assertEquals("Bookmark removed.", ShadowToast.getTextOfLatestToast());
        assertFalse(BookmarkModel.existsForResource(1, 1, 3, 7));

        // The favourites bank holds only the question still bookmarked, numbered from 1 in that
        // list.
        open(true);
        awaitRows(tab(0), Arrays.asList("Q.1*"));
    }

    @Test
    public void aRowMovedByAnInsertionAboveItOpensItsOwnQuestion() {
        open(false);
        RecyclerView all = tab(0);
        awaitRows(all, range(1, 10));
        View first = shown(all, 0);
        ((ResourceAdapter) all.getAdapter()).insertItem(new ResourceModel(), 0);
        // The wait ends when the same view object sits at position 1.
        Screens.idleUntil(() -> all.getLayoutManager().findViewByPosition(1) == first);
        first.performClick();
        // The moved row opens the pager at its current position, 1, not the 0 it was bound at.
        assertEquals(1, ((ViewPager) dialog("dialog").getView().findViewById(R.id.pager_ques_swipe)).getCurrentItem());
    }

    /** Each question adapter's row bound again for a question without images, or moved down a row. */
    @Test
    public void aReboundRowKeepsNoImageZoomOrHidingOfAnEarlierQuestion() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        // The model has a question image, an empty answer image and one additional image, all
        // pointing at one file.
        String image = Screens.backend().baseUrl().replace("/api", "/files/figure.png");
        ResourceModel with = new Gson().fromJson("{question_image_url: '" + image + "', answer_image_url: '',"
                + " additional_images: [{answer_image_url: '" + image + "'}]}", ResourceModel.class);
        QuestionDetailsAdapter details = new QuestionDetailsAdapter(host);
        QuestionAnswerAdapter answers = new QuestionAnswerAdapter(host);
        ResourceAdapter list = new ResourceAdapter(host);
        SubsectionResourceAdapter subsection = new SubsectionResourceAdapter(host);
        // Every adapter gets the same question, so every first row starts with an image loaded.
        details.setQuestion(with, 1, false);
        answers.setQuestion(with, 1);
        list.addItem(with);
        subsection.addItem(with);
        List<RecyclerView.Adapter> adapters = Arrays.asList(details, answers, list, subsection);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (RecyclerView.Adapter adapter : adapters) {
            // Each adapter is asked for view type 0 at position 0, which gives its question row.
            rows.add(adapter.createViewHolder(parent, 0));
            adapter.bindViewHolder(rows.get(rows.size() - 1), 0);
        }
        // Images load asynchronously, so the looper advances 200 ms at a time until every row's
        // question image has a drawable.
        Screens.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return rows.stream().allMatch(row -> ((ImageView) row.itemView.findViewById(R.id.img_question)).getDrawable() != null);
        });

        // A question with no images is bound into the same holders, so whatever the earlier
        // question set must be cleared.
        ResourceModel without = new ResourceModel();
        details.setQuestion(without, 2, false);
        answers.setQuestion(without, 2);
        list.clearItems();
        list.addItem(without);
        subsection.clearItems();
        subsection.addItem(without);
        for (int i = 0; i < rows.size(); i++) {
            // After the rebind each row's question image must have no drawable left over.
            adapters.get(i).bindViewHolder(rows.get(i), 0);
            assertNull(((ImageView) rows.get(i).itemView.findViewById(R.id.img_question)).getDrawable());
        }
        // The detail and answer rows also lose the click listener that zoomed the earlier image.
        assertFalse(rows.get(0).itemView.hasOnClickListeners());
        assertFalse(rows.get(1).itemView.hasOnClickListeners());

        // Row 1 hides its image for the empty answer; the same row then shows the additional image.
        answers.setQuestion(with, 1);
        // One answer holder is bound at position 1, whose empty image hides it, then at position
        // 2, which must show the additional image again.
        RecyclerView.ViewHolder answer = answers.createViewHolder(parent, QuestionAnswerAdapter.TYPE_ANSWER);
        answers.bindViewHolder(answer, 1);
        answers.bindViewHolder(answer, 2);
        assertEquals(View.VISIBLE, answer.itemView.findViewById(R.id.img_answers).getVisibility());
    }

    @Test
    public void aQuestionIsBookmarkedWhenTheServerSaysSoOrALocalRowHoldsIt() {
        // One question is bookmarked on the server and another only in a local row.
        Screens.send("POST", "/chapters/1/sections/3/resources/501/bookmark", "course_id", "2", "subject_id", "1");
        BookmarkModel.save(1, 1, 3, 502);
        open(false);
        RecyclerView all = tab(0);
        // The second and third rows carry stars, so either source marks a question as bookmarked.
        awaitRows(all, concat("Q.1", "Q.2*", "Q.3*", range(4, 10)));
    }
}
