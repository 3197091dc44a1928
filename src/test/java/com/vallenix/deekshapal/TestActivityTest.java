/*
 * Drives the test screen end to end under Robolectric against the backend that Screens resets
 * before each case. Each case walks from program selection to home's Test tab, picks a chapter's
 * test in the subject sheet, and builds TestActivity from the intent that click starts. It then
 * downloads, answers, submits and reads the score board. The helpers share the home activity, the
 * subject sheet and the activity controller through fields, so open or tap has to run before any
 * step that dismisses the sheet or pauses the controller. Frames stay paused while the start
 * screen shows, and start or the score-board paths release them. The last cases check lower-level
 * rules directly: download resume, timer, negative marking and attempt equality.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallenix.deekshapal.fragments.ChapterListContainerFragment;
import com.vallenix.deekshapal.fragments.MCQFragment;
import com.vallenix.deekshapal.fragments.ScoreBoardFragment;
import com.vallenix.deekshapal.fragments.TestNavigationFragment;
import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;

import unnamed.PrepareTestTask;
import unnamed.TestAnswerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The qualifiers give every case the same narrow, tall screen, and Screens.Downloads is installed
 * as an extra shadow for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", shadows = Screens.Downloads.class)
public class TestActivityTest {
    /**
     * Home screen that chosen reads to find the subject sheet and the started intent. open sets
     * it, and so does the case that builds the activity by hand.
     */
    private ProgramActivity home;
    /**
     * Subject sheet from the last chosen call. The score case dismisses it before picking the tile
     * again on the same home.
     */
    private ChapterListContainerFragment sheet;
    /**
     * Controller of the activity that tap built. Activities built by hand elsewhere, such as a
     * retest, do not pass through it, so lifecycle calls on it reach only the first screen.
     */
    private ActivityController<TestActivity> controller;

    @Before
    public void setUp() {
        // Every case starts from a reset backend, so attempt counts and scores never leak between
        // cases. Mounted external storage lets the activity use getExternalFilesDir, where the
        // downloaded question files are checked.
        Screens.freshBackend();
        Screens.grantPermissions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** From the launcher to home's Test tab, then the test at this child of this chapter group of the subject tile. */
    private TestActivity open(String programId, int tile, int group, int child) {
        // Program "2" has a 3-question, 12-mark, 10-minute first test. Program "22" has a
        // 2-question, 6-mark, 5-minute one.
        home = Screens.home(Screens.programSelect(), programId);
        return tap(tile, group, child);
    }

    /** On home's Test tab: the subject tile, then the test at this child of this chapter group. */
    private TestActivity tap(int tile, int group, int child) {
        Intent intent = chosen(tile, group, child);
        // The start screen's spinner turns for ever: unpaused, Robolectric would draw all its frames within one idle.
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start and resume, so the first fragment in test_container is
        // already chosen when it returns.
        controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        TestActivity test = controller.get();
        // A test already taken opens straight on its score board, which has no spinner. Frames are
        // released there, and one 20 ms step draws the pending frame. Otherwise they stay paused
        // until start or a case releases them.
        if (scoreShows(test)) {
            ShadowChoreographer.setPaused(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return test;
    }

    /** On home's Test tab: the subject tile, then the test at this child of this chapter group; returns the intent it starts. */
    private Intent chosen(int tile, int group, int child) {
        sheet = Screens.testSubject(home, tile);
        // The chapter list lives in the sheet's child fragment tagged all_chapters.
        ExpandableListView list = sheet.getChildFragmentManager().findFragmentByTag("all_chapters").getView().findViewById(R.id.expandable_chapter);
        // The adapter arrives after the view does, so the wait lasts until it exists and holds the
        // group.
        Screens.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > group);
        // getChildAt(group) is the group's row only while no earlier group is expanded and the
        // list is unscrolled, which holds on a freshly opened sheet. The idle then lets the
        // expansion lay out the children.
        list.performItemClick(list.getChildAt(group), group, list.getItemIdAtPosition(group));
        shadowOf(Looper.getMainLooper()).idle();
        // The packed child position becomes a flat position, which serves as the child view's
        // index because the list starts at the top.
        list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))).performClick();
        // Only the intent is taken from home; tap builds the activity from it.
        return Screens.nextStarted(home);
    }

    /** Idles a frame at a time until done (frames are held while the start screen shows). */
    private static void await(BooleanSupplier done) {
        // The deadline is wall-clock time, so a condition that never comes true fails after 10
        // real seconds whatever the looper's clock says.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); ) {
            assertTrue("no answer within 10 s", System.currentTimeMillis() < end);
            // Each round advances the paused looper by 20 ms, which runs due messages and one
            // frame. The real 20 ms sleep then gives work outside the main looper time to
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and goes on polling; the deadline still ends the loop.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Label of the start screen's button. In these cases it reads Download, Resume, Start test or
     * Score board.
     */
    private static String status(TestActivity test) {
        return Screens.text(test, R.id.tv_download_status);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The shadow of this manager counts the requests each download tap queues.
     */
    private static DownloadManager downloads(TestActivity test) {
        return (DownloadManager) test.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Taps the status button and does the download service's part (the downloads at these queue numbers fail). */
    private static void download(TestActivity test, int files, long... failing) {
        // result is a regex. With no failures the label settles on Start test, or on Score board
        // when a score already exists. Any failure leaves Resume.
        String result = failing.length == 0 ? "Start test|Score board" : "Resume";
        // Counted from the total before the tap, because a resume queues only the missing files on
        // the same manager: six first, then one more in the failed-file case.
        int before = shadowOf(downloads(test)).getRequestCount();
        test.findViewById(R.id.layout_progress).performClick();
        // All files have to be queued before they are completed, so that Screens.finishDownloads
        // sees every request.
        await(() -> shadowOf(downloads(test)).getRequestCount() == before + files);
        // failing lists queue numbers that are reported as failed. In the failed-file case, number
        // 3 leaves question 2's solution undownloaded.
        Screens.finishDownloads(failing);
        await(() -> status(test).matches(result));
    }

    /** Taps "Start test" and lets frames run again once the questions show. */
    private static MCQFragment start(TestActivity test) {
        // The same button that downloaded starts the test once it reads Start test.
        test.findViewById(R.id.layout_progress).performClick();
        // Frames are still paused here, so await's looper steps are what carry the switch to
        // MCQFragment.
        await(() -> mcq(test) != null);
        // Released only after the questions show, when the endless spinner is gone. The 20 ms step
        // then draws the first page.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return mcq(test);
    }

    private static MCQFragment mcq(TestActivity test) {
        // Found by its class-name tag. It is null until the test starts, which start relies on
        // while waiting.
        return (MCQFragment) test.getSupportFragmentManager().findFragmentByTag(MCQFragment.class.getName());
    }

    /** The view of the dialog fragment with this tag, shown by the host fragment (or the activity when null). */
    private static View dialog(TestActivity test, Fragment host, String tag) {
        // The idle lets a just-committed DialogFragment attach and build its view. The cast and
        // getView fail if no fragment has that tag, so the dialog has to be open first.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) (host == null ? test.getSupportFragmentManager() : host.getChildFragmentManager()).findFragmentByTag(tag)).getView();
    }

    private static boolean scoreShows(TestActivity test) {
        // Becomes true both after a submit and when a test already taken opens on its score.
        return test.getSupportFragmentManager().findFragmentById(R.id.test_container) instanceof ScoreBoardFragment;
    }

    /** Ticks the options (0 = A) of each question in turn, one array per question, then submits. */
    private static void answerAndSubmit(TestActivity test, MCQFragment mcq, int[]... options) {
        // Indexes 0 to 3 map to options A to D. An empty array skips that question, and fewer
        // arrays than questions skip the rest; reportSheet answers only the first.
        int[] ids = {R.id.optionA, R.id.optionB, R.id.optionC, R.id.optionD};
        for (int q = 0; q < options.length; q++) {
            // The idle lets the new page bind before the options are clicked, and the lookup under
            // test_mcq_layout then finds the current page's checkboxes.
            mcq.setPage(q);
            shadowOf(Looper.getMainLooper()).idle();
            for (int option : options[q]) {
                test.findViewById(R.id.test_mcq_layout).findViewById(ids[option]).performClick();
            }
        }
        // The toast count is taken before submitting, so saved waits for a toast shown after it.
        int toasts = ShadowToast.shownToastCount();
        Screens.click(test, R.id.textViewEnd);
        // The right button of the confirm dialog submits the test.
        dialog(test, mcq, "wait dailog").findViewById(R.id.tv_dlg_right_btn).performClick();
        saved(test, toasts);
    }

    /** Waits for the score board and for the server's answer to the score it sends, so that no answer reaches a later test. */
    private static void saved(TestActivity test, int toasts) {
        // The score board alone shows before the server answers, and a reply that came later could
        // land during the next test's steps.
        Screens.idleUntil(() -> scoreShows(test) && ShadowToast.shownToastCount() > toasts);
    }

    /** Correct, incorrect, skipped, marks, accuracy and time as the score board shows them. */
    private static String score(TestActivity test) {
        // tv_total_marks carries its own slash, so 8.00 and /12 join as 8.00/12. Accuracy is
        // truncated: 2 of 3 correct shows 66%, and 1 of 3 shows 33%.
        return text(test.findViewById(R.id.tv_correct), R.id.tv_number) + ", " + text(test.findViewById(R.id.tv_incorrect), R.id.tv_number)
                + ", " + text(test.findViewById(R.id.tv_skipped), R.id.tv_number) + ", " + text(test.findViewById(R.id.mark_layout), R.id.tv_marks)
                + text(test.findViewById(R.id.mark_layout), R.id.tv_total_marks) + ", " + text(test.findViewById(R.id.accuracy_layout), R.id.tv_marks)
                + ", " + text(test.findViewById(R.id.timer_layout), R.id.tv_marks) + text(test.findViewById(R.id.timer_layout), R.id.tv_total_marks);
    }

    /** On the score board: the solution grid, then the question at this cell in solution mode. */
    private static void solution(TestActivity test, int question) {
        // Every test here has three questions, so the grid is complete at three cells.
        Screens.click(test, R.id.button_solution);
        RecyclerView grid = test.findViewById(R.id.recylcer_test_navigator);
        Screens.idleUntil(() -> grid.getChildCount() == 3);
        // question is the 0-based cell, so 2 opens the third question.
        grid.getChildAt(question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bytes the backend serves at this file path. */
    private static byte[] served(String path) throws IOException {
        // The backend's baseUrl contains /api. Replacing it with the path reaches the same
        // server's files, for example /files/tests/question-1.png.
        try (InputStream in = new URL(Screens.backend().baseUrl().replace("/api", path)).openStream()) {
            return in.readAllBytes();
        }
    }

    private static int attempts() {
        // Counts the attempts the server holds for the signed-in user. It goes up by one for each
        // score posted.
        return Screens.send("GET", "/test/user_tests").getAsJsonArray("user_tests").size();
    }

    /** An attempt at test 1 made on another device. */
    private static void attemptElsewhere() {
        // Signs in as the user the app reports under and posts straight to the server, so the app
        // learns of this attempt only from the server.
        Screens.signIn("student@example.com", "secret123");
        // Question 1 gets index 2 (C, wrong, since its answer is B), question 2 is skipped, and
        // question 3 gets index 3 (D, right). The rebuilt board shows 4 − 1 = 3.00 and 00:20.
        Screens.send("POST", "/test/score-board/add", "test_id", "1", "marks", "4.00", "answer", "[[2],[],[3]]",
                "time_taken", "1699963200000", "time_taken_for_test", "00:20", "time_per_question", "[[1],[1],[1]]");
    }

    /** Test 1 opened after an attempt made on another device: its score board, rebuilt from the server's attempt. */
    private TestActivity rebuiltScore() {
        attemptElsewhere();
        TestActivity test = open("2", 0, 0, 0);
        // The retest button's listener is taken as the sign that the attempt has been rebuilt into
        // a score board.
        Screens.idleUntil(() -> test.findViewById(R.id.button_retest).hasOnClickListeners());
        return test;
    }

    @Test
    public void testOpensItsStartScreen() {
        TestActivity test = open("2", 0, 0, 0);
        // Download is the label for a test whose files are not on the device yet.
        await(() -> status(test).equals("Download"));
        assertEquals("Chapter 1 / Units and Measurement / Physics", Screens.text(test, R.id.tv_chapter_number) + " / "
                + Screens.text(test, R.id.tv_chapter_name) + " / " + Screens.text(test, R.id.tv_subjectname));
        // Marks and duration take their unit from tv_description, giving 12 Marks and 10 Minutes.
        assertEquals("3 Questions, 12 Marks, 10 Minutes", text(test.findViewById(R.id.question_layout), R.id.tv_value) + " Questions, "
                + text(test.findViewById(R.id.marks_layout), R.id.tv_value) + " " + text(test.findViewById(R.id.marks_layout), R.id.tv_description)
                + ", " + text(test.findViewById(R.id.duration_layout), R.id.tv_value) + " " + text(test.findViewById(R.id.duration_layout), R.id.tv_description));
        assertEquals("Single correct choice: 2Q, Multiple correct choice: 1Q", Screens.text(test, R.id.tv_question_type));
    }

    @Test
    public void downloadStoresTheImagesAndRowsAndOffersTheStart() throws Exception {
        TestActivity test = open("2", 0, 0, 0);
        // Six files means a question image and a solution image for each of the three questions.
        download(test, 6);
        assertEquals("Start test", status(test));
        TestModel row = TestModel.getTestById(1);
        // Mode 3 means every file is stored. The failed-file case shows 4 while one file is
        // missing.
        assertEquals(3, row.getTestDownloaded());
        assertTrue(row.isThisStored());
        for (QuestionModel q : row.getQuestions()) {
            assertTrue(q.isQuestionDownloaded() && q.isSolutionDownloaded());
            // Solutions are kept byte for byte as served, while each question's local path sits
            // under Test/1/Questions in external files.
            assertArrayEquals(served("/files/tests/solution-" + q.getQuestionId() + ".enc"), Files.readAllBytes(new File(q.getSolutionLocalUrl()).toPath()));
            assertEquals(new File(test.getExternalFilesDir("Test/1/Questions"), "question-" + q.getQuestionId() + ".enc").getPath(), q.getLocalUrl());
        }
    }

    @Test
    public void takingATestTicksOptionsFlagsJumpsAndSubmits() throws Exception {
        TestActivity test = open("2", 0, 0, 0);
        download(test, 6);
        MCQFragment mcq = start(test);
        assertEquals("1/3", Screens.text(test, R.id.questionNo));
        // The image written under the private files dir matches the served PNG rather than the
        // downloaded .enc file.
        File image = new File(test.getFilesDir(), "question-1.enc");
        Screens.idleUntil(image::exists);
        assertArrayEquals(served("/files/tests/question-1.png"), Files.readAllBytes(image.toPath()));
        // Three seconds of looper time take the 10-minute countdown to 09:5x, and the same three
        // seconds show as 00:03 on the score board.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Screens.text(test, R.id.textViewCountDown).startsWith("09:5"));

        CheckBox a = test.findViewById(R.id.test_mcq_layout).findViewById(R.id.optionA);
        CheckBox b = test.findViewById(R.id.test_mcq_layout).findViewById(R.id.optionB);
        CheckBox c = test.findViewById(R.id.test_mcq_layout).findViewById(R.id.optionC);
        a.performClick();
        b.performClick();
        // Question 1 is single choice, so ticking B unticks A.
        assertEquals("single choice", "false true", a.isChecked() + " " + b.isChecked());

        // The navigator opens on the activity's own fragment manager, hence a null host.
        Screens.click(test, R.id.questionNo);
        RecyclerView grid = dialog(test, null, TestNavigationFragment.TAG).findViewById(R.id.recylcer_test_navigator);
        Screens.idleUntil(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", Screens.text(test, R.id.questionNo));
        a.performClick();
        c.performClick();
        // Question 2 is multiple choice, so A and C both stay ticked.
        assertEquals("multiple choice", "true false true", a.isChecked() + " " + b.isChecked() + " " + c.isChecked());

        mcq.setPage(2);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.click(test, R.id.imageViewFlag);
        assertEquals("Question marked for review", ShadowToast.getTextOfLatestToast());
        Screens.click(test, R.id.textViewEnd);
        View submit = dialog(test, mcq, "wait dailog");
        // The flag on question 3 is what makes the submit dialog warn about a review mark.
        assertEquals("You have 1 question marked for review. Do you want to submit the test?", text(submit, R.id.tv_dlg_message));
        int toasts = ShadowToast.shownToastCount();
        submit.findViewById(R.id.tv_dlg_right_btn).performClick();
        saved(test, toasts);
        // B on question 1 and A+C on question 2 are right, and question 3 is untouched. That gives
        // 2 × 4 = 8.00 of 12, and 2 of 3 shows 66%.
        assertEquals("2 Correct, 0 Incorrect, 1 Skipped, 8.00/12, 66%, 00:03/10", score(test));
    }

    @Test
    public void scoreTakesOffNegativeMarksIsSentOnceAndShowsTheServersHighestAndAverage() {
        TestActivity test = open("2", 0, 0, 0);
        download(test, 6);
        // A on question 1 is wrong, A+C on question 2 is right, and D on question 3 is right. That
        // gives 2 × 4 − 1 = 7.00.
        answerAndSubmit(test, start(test), new int[]{0}, new int[]{0, 2}, new int[]{3});
        assertEquals("2 Correct, 1 Incorrect, 0 Skipped, 7.00/12, 66%, 00:00/10", score(test));
        Screens.idleUntil(() -> "Your score is saved.".equals(ShadowToast.getTextOfLatestToast()));
        // A second attempt posted directly, so the server's average is (7 + 3) / 2 = 5.00 and its
        // highest is 7.00.
        Screens.send("POST", "/test/score-board/add", "test_id", "1", "marks", "3.00", "answer", "[[2],[],[]]",
                "time_taken", "1699963200000", "time_taken_for_test", "01:00", "time_per_question", "[[1],[1],[1]]");

        // The first pick's sheet is dismissed so that tap opens a fresh one on the same home.
        sheet.dismiss();
        TestActivity again = tap(0, 0, 0);
        // The taken test opens on its stored score, and the highest and average arrive afterwards
        // from the server.
        Screens.idleUntil(() -> Screens.text(again, R.id.tv_max_avg).startsWith("Average"));
        assertEquals("2 Correct, 1 Incorrect, 0 Skipped, 7.00/12, 66%, 00:00/10", score(again));
        assertEquals("Average score: 5.00 Highest score: 7.00", Screens.text(again, R.id.tv_max_avg));
        // The app sent its own score once; the second attempt is the direct post.
        assertEquals(2, attempts());
    }

    @Test
    public void solutionsOfAScoreRebuiltFromTheServerNeedTheDownloadFirst() {
        TestActivity test = rebuiltScore();
        // 12:00 UTC on 14 Nov 2023: the day it is where the device is.
        assertEquals("Units and Measurement: Test 1 taken on " + Instant.ofEpochMilli(1699963200000L).atZone(ZoneId.systemDefault())
                .getDayOfMonth() + " Nov 2023", Screens.text(test, R.id.tv_time_taken));
        // The solution button leads back to the start screen and its spinner to fetch the files,
        // so frames are held again.
        ShadowChoreographer.setPaused(true);
        test.findViewById(R.id.button_solution).performClick();
        await(() -> test.findViewById(R.id.tv_download_status) != null && status(test).equals("Download"));
        download(test, 6);
        // With a score already stored, a finished download offers Score board instead of Start
        // test.
        assertEquals("Score board", status(test));
        test.findViewById(R.id.layout_progress).performClick();
        await(() -> scoreShows(test));
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("1 Correct, 1 Incorrect, 1 Skipped, 3.00/12, 33%, 00:20/10", score(test));
        solution(test, 0);
        assertEquals("Question 1", Screens.text(test, R.id.question_number));
        // Viewing solutions sends no new attempt.
        assertEquals(1, attempts());
    }

    @Test
    public void solutionsShowEachQuestionWithItsAnswerImageAndTime() throws Exception {
        TestActivity test = open("2", 0, 0, 0);
        download(test, 6);
        MCQFragment mcq = start(test);
        // The seven seconds spent on question 1 before answering show as its time, 00:07, in
        // solution mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        answerAndSubmit(test, mcq, new int[]{0}, new int[]{0, 2}, new int[]{});
        solution(test, 0);
        assertEquals("Question 1", Screens.text(test, R.id.question_number));
        View page = ((ViewGroup) test.findViewById(R.id.pager)).getChildAt(0);
        assertEquals("Your answer: A / Correct answer: B", text(page, R.id.tv_user_answer) + " / " + text(page, R.id.tv_correct_answer));
        assertEquals("00:07", Screens.text(test, R.id.tv_time_taken));
        Screens.click(test, R.id.tv_solution);
        // Tapping the solution writes its image under the files dir, and the file matches the
        // served PNG.
        File image = new File(test.getFilesDir(), "solution_1_solution-1.enc");
        Screens.idleUntil(image::exists);
        assertArrayEquals(served("/files/tests/solution-1.png"), Files.readAllBytes(image.toPath()));
    }

    /** After an attempt, the report sheet of the third question in solution mode. */
    private View reportSheet() {
        // Answers only B on question 1 and skips the other two, then opens the report sheet from
        // the third question's report icon.
        TestActivity test = open("2", 0, 0, 0);
        download(test, 6);
        answerAndSubmit(test, start(test), new int[]{1});
        solution(test, 2);
        Screens.click(test, R.id.iv_report);
        return dialog(test, mcq(test), "ReportTestFragment");
    }

    @Test
    public void reportingAQuestionSendsItsKind() {
        reportSheet().findViewById(R.id.layout_gramatical_error).performClick();
        Screens.idleUntil(() -> "Error reported sucessfully".equals(ShadowToast.getTextOfLatestToast()));
        // The backend keeps the reported kind per user and question id, here question 3.
        assertEquals("a grammatical error is kind 2", "2", Screens.backend().reportOf("student@example.com", "3"));
    }

    @Test
    public void leavingWhileAReportIsSentTakesItsProgressAlong() {
        View sheet = reportSheet();
        // The answer is parsed on an AsyncTask: held, it reaches the screen only after it is gone.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        sheet.findViewById(R.id.layout_gramatical_error).performClick();
        // The progress dialog shown while the report is sent.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the screen while the task is held closes the progress dialog with it.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void retestStartsAFreshAttemptThatIsSentAgain() {
        TestActivity test = open("2", 0, 0, 0);
        download(test, 6);
        answerAndSubmit(test, start(test), new int[]{0});
        Screens.idleUntil(() -> "Your score is saved.".equals(ShadowToast.getTextOfLatestToast()));
        Screens.click(test, R.id.button_retest);
        // Retest starts a new TestActivity, built here by hand, so controller still refers to the
        // first one.
        TestActivity retest = Robolectric.buildActivity(TestActivity.class, Screens.nextStarted(test)).setup().get();
        MCQFragment mcq = mcq(retest);
        assertEquals("1/3", Screens.text(retest, R.id.questionNo));
        // The fresh attempt does not carry over the earlier tick on A.
        assertEquals(false, ((CheckBox) retest.findViewById(R.id.test_mcq_layout).findViewById(R.id.optionA)).isChecked());
        answerAndSubmit(retest, mcq, new int[]{1}, new int[]{0, 2}, new int[]{3});
        // All three are right (B, A+C and D), giving 3 × 4 = 12.00.
        assertEquals("3 Correct, 0 Incorrect, 0 Skipped, 12.00/12, 100%, 00:00/10", score(retest));
        // The server ends with both attempts.
        Screens.idleUntil(() -> attempts() == 2);
    }

    @Test
    public void leavingBeforeAScoreIsRebuiltFromTheServerLeavesItUnbound() {
        attemptElsewhere();
        home = Screens.home(Screens.programSelect(), "2");
        // Only the intent is taken here, so the activity can be built while the executor is held.
        Intent intent = chosen(0, 0, 0);
        // The rebuilding AsyncTask is held until the screen is gone.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The whole lifecycle runs to destroy before any of the rebuild work runs.
        Robolectric.buildActivity(TestActivity.class, intent).setup().pause().stop().destroy();
        // Restores the default executor so that later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held tasks now deliver their result to a destroyed activity; the case passes if
        // nothing throws.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRetestOfAScoreRebuiltFromTheServerIsSentAsANewAttempt() {
        TestActivity test = rebuiltScore();
        ShadowChoreographer.setPaused(true);
        test.findViewById(R.id.button_retest).performClick();
        await(() -> test.findViewById(R.id.tv_download_status) != null && status(test).equals("Download"));
        download(test, 6);
        answerAndSubmit(test, start(test), new int[]{1}, new int[]{0, 2}, new int[]{3});
        assertEquals("3 Correct, 0 Incorrect, 0 Skipped, 12.00/12, 100%, 00:00/10", score(test));
        Screens.idleUntil(() -> attempts() == 2);
    }

    // Rules the jobs rest on.

    @Test
    public void aFailedFileLeavesResumeWhichFetchesOnlyThatFile() {
        TestActivity test = open("2", 0, 0, 0);
        // Queue number 3 of the six is reported as failed.
        download(test, 6, 3);
        assertEquals("Resume", status(test));
        TestModel row = TestModel.getTestById(1);
        // Five of the six files completed, the failed count reads 0, and the mode is 4.
        assertEquals("mode, completed, failed", "4 5 0", row.getTestDownloaded() + " " + row.getNumCompletedDownloads() + " " + row.getNumCompletedFailed());
        assertEquals(false, row.getQuestions().get(1).isSolutionDownloaded());
        // Resume queues a single request.
        download(test, 1);
        assertEquals("Start test", status(test));
        // The request that resume queued fetches solution-2.enc, the file that failed.
        assertEquals("solution-2.enc", shadowOf(shadowOf(downloads(test)).getRequest(6)).getUri().getLastPathSegment());
        assertEquals(3, TestModel.getTestById(1).getTestDownloaded());
    }

    @Test
    public void theCompletionOfADownloadThatWasRemovedIsPassedOver() {
        // Nothing was queued in this case, so id 99 matches no download; the case passes if the
        // receiver passes over it without throwing.
        Screens.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(instrumentedPackages = "com.vallenix.deekshapal.fragments") // its clock then moves with the looper's
    public void aTickedSingleChoiceUnticksAndARestartAfterALongStopClearsTheFirstQuestion() {
        TestActivity test = open("2", 0, 0, 0);
        download(test, 6);
        MCQFragment mcq = start(test);
        CheckBox a = test.findViewById(R.id.test_mcq_layout).findViewById(R.id.optionA);
        a.performClick();
        // A second tap on a ticked single-choice option unticks it.
        a.performClick();
        assertFalse("a second tap unticks", a.isChecked());
        a.performClick();
        Screens.click(test, R.id.imageViewFlag);

        // Four minutes stopped, counted in looper time, which the instrumented fragments' clock
        // follows.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        controller.start().resume();
        // The left button of the dialog shown on return clears the first question's tick and flag.
        dialog(test, mcq, "wait dailog").findViewById(R.id.tv_dlg_left_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/3 false false", Screens.text(test, R.id.questionNo) + " " + a.isChecked() + " "
                + ((CheckBox) test.findViewById(R.id.imageViewFlag)).isChecked());
        Screens.click(test, R.id.textViewEnd);
        // With nothing ticked or flagged, End shows the plain proceed_with_submit message instead
        // of the review warning.
        assertEquals(test.getString(R.string.proceed_with_submit), text(dialog(test, mcq, "wait dailog"), R.id.tv_dlg_message));
    }

    @Test
    public void whenTimeRunsOutTheTestSubmitsItself() {
        TestActivity test = open("22", 0, 0, 0);
        // Program 22's test has two questions, so there are four files.
        download(test, 4);
        MCQFragment mcq = start(test);
        test.findViewById(R.id.test_mcq_layout).findViewById(R.id.optionA).performClick();
        int toasts = ShadowToast.shownToastCount();
        // Five minutes of looper time use up the whole limit, and the test submits without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        saved(test, toasts);
        // A on question 1 is right and question 2 is skipped: 3.00 of 6, and 1 of 2 shows 50%.
        assertEquals("1 Correct, 0 Incorrect, 1 Skipped, 3.00/6, 50%, 05:00/5", score(test));
    }

    @Test
    public void backAsksBeforeLeavingAndLeavesWithoutSubmitting() {
        TestActivity test = open("22", 0, 0, 0);
        download(test, 4);
        MCQFragment mcq = start(test);
        test.onBackPressed();
        View quit = dialog(test, mcq, "wait dailog");
        assertEquals("Your answers will not be submitted. Do you want to quit the test?", text(quit, R.id.tv_dlg_message));
        // The right button stays in the test.
        quit.findViewById(R.id.tv_dlg_right_btn).performClick();
        assertTrue(!test.isFinishing());
        test.onBackPressed();
        // The left button leaves: the activity finishes and no attempt reaches the server.
        dialog(test, mcq, "wait dailog").findViewById(R.id.tv_dlg_left_btn).performClick();
        assertTrue(test.isFinishing());
        assertEquals(0, attempts());
    }

    @Test
    public void aScoreWithNoAttemptToBuildItFromIsReportedAsNone() throws Exception {
        boolean[] answered = new boolean[1];
        // Seeded with a non-null model, so the null check proves the callback ran and passed null.
        TestModel[] prepared = {new TestModel()};
        // An empty model with an empty list leaves no attempt to rebuild from.
        new PrepareTestTask(Screens.app(), new TestModel(), new ArrayList<>(), t -> {
            prepared[0] = t;
            answered[0] = true;
        }).execute();
        Screens.idleUntil(() -> answered[0]);
        assertNull(prepared[0]);
    }

    @Test
    public void attemptsAreTheSameByTestIdAlsoInHashSetsAndNeverEqualNull() {
        assertTrue(new HashSet<>(Arrays.asList(new TestAnswerModel(1))).contains(new TestAnswerModel(1)));
        assertFalse(new TestAnswerModel(1).equals(null));
    }

    @Test
    public void aPartlyAnsweredMultipleChoiceIsWrongAndTakesOffTheNegativeMark() {
        Screens.signIn("student@example.com", "secret123");
        // The listing's first chapter's first test, parsed by Gson straight into TestModel.
        JsonObject listing = Screens.send("GET", "/test/subject/1?page=1");
        TestModel test = new Gson().fromJson(listing.getAsJsonObject("chapters").getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("tests").get(0), TestModel.class);
        // The answer is A and C: A alone is wrong.
        test.getQuestions().get(1).setAnswerSelected(0, true);
        test.evaluate();
        // evaluate is called twice and the counts still read 0 1 2, so a second call recounts
        // rather than adding on.
        test.evaluate();
        assertEquals("0 1 2", test.getNumCorrectAnswers() + " " + test.getNumIncorrectAnswers() + " " + test.getNumSkippedQuestions());
        // Only the wrong answer counts: no marks for correct answers, less 1, gives −1.
        assertEquals(-1f, test.getMarksObtained(), 0.001);
    }
}
