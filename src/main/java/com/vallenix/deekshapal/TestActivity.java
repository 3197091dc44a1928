/*
 * Hosts a test's screens in one container, swapping between a start screen, the multiple-choice
 * questions, a navigation view and a score board. onCreate reads the test, an optional image and
 * optional earlier answers from the Intent. Without the no-DB-load extra, it may replace the test
 * with its offline copy, then shows the start screen for a running test with no recorded attempt
 * and the score board otherwise. With that extra it opens the questions directly. The question
 * fragment gets the first chance to handle back presses.
 */
package com.vallenix.deekshapal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.vallenix.deekshapal.fragments.MCQFragment;
import com.vallenix.deekshapal.fragments.ScoreBoardFragment;
import com.vallenix.deekshapal.fragments.TestHomeFragment;
import com.vallenix.deekshapal.fragments.TestNavigationFragment;
import com.vallenix.deekshapal.models.TestModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.DownloadHelper;
import unnamed.TestAnswerModel;

public class TestActivity extends BaseActivity {

    public static final int REQUEST_CODE_FIRST = 111;

    public static final int REQUEST_CODE_SECOND = 112;

    public static final int REQUEST_CODE_THIRD = 113;

    /**
     * Its presence, not its boolean value, makes onCreate skip the database reload and open the
     * questions.
     */
    public static final String DO_NOT_LOAD_FROM_DB_KEY = "DO_NOT_LOAD_FROM_DB_EXTRA";

    TestModel test = null;

    /**
     * Earlier answers passed by createIntentWithUserTests; it stays null otherwise and is cleared
     * by showMcq for a running test.
     */
    List<TestAnswerModel> userTests = null;

    String testImage = null;

    public static Intent createIntent(Activity activity, TestModel test) {
        Intent intent = new Intent(activity, TestActivity.class);
        intent.putExtra("TEST_INFO_EXTRA_TAG", test);
        return intent;
    }

    public static Intent createIntentWithUserTests(Activity activity,TestModel test,List<TestAnswerModel> userTests,String testImage) {
        Intent intent = new Intent(activity, TestActivity.class);
        intent.putExtra("TEST_INFO_EXTRA_TAG", test);
        intent.putExtra("TEST_IMAGE", testImage);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException.
        intent.putParcelableArrayListExtra("USER_TESTS_EXTRA_TAG", (ArrayList<TestAnswerModel>) userTests);
        return intent;
    }

    public static Intent createIntentWithoutDbLoad(Activity activity, TestModel test,
                                                   boolean descriptionTestResult, String image) {
        Intent intent = new Intent(activity, TestActivity.class);
        intent.putExtra("TEST_INFO_EXTRA_TAG", test);
        intent.putExtra(DO_NOT_LOAD_FROM_DB_KEY, descriptionTestResult);
        intent.putExtra("TEST_IMAGE", image);
        // CLEAR_TOP finishes any activities above an existing TestActivity in the task, and
        // NEW_TASK allows the start to run in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TAG_COURSE_SELECTED","TestActivity oncreate");
        setContentLayout(R.layout.activity_test);
        Intent intent = getIntent();
        test = intent.getParcelableExtra("TEST_INFO_EXTRA_TAG");
        testImage = intent.getStringExtra("TEST_IMAGE");
        if (intent.hasExtra("USER_TESTS_EXTRA_TAG")) {
            userTests = intent.getParcelableArrayListExtra("USER_TESTS_EXTRA_TAG");
        }

        // Relies on BaseActivity having set a support action bar; it is hidden for all test
        // screens.
        getSupportActionBar().hide();

        if (!intent.hasExtra(DO_NOT_LOAD_FROM_DB_KEY)) {
            reloadTestFromDb();
            // For example, a test that has not ended and has no user test for its id shows the
            // start screen. An ended test, or one with a matching user test, shows the score
            // board.
            if (!test.hasTestEnded() && !AppUtils.hasUserTest(test.getTestId(),userTests)) {
                showTestHome(test, false, false);
            } else {
                showScoreBoard(test);
            }
        } else {
            showMcq(test, false, 0);
        }
    }

    public void reloadTestFromDb() {
        // Only a database copy in offline mode replaces the test from the intent. getDownloadMode
        // receives dbTest before the null check, so it must accept null.
        TestModel dbTest = TestModel.getTestById(test.getTestId());
        int downloadMode = DownloadHelper.getDownloadMode(dbTest);
        if (dbTest != null && downloadMode == DownloadHelper.MODE_OFFLINE) {
            test = dbTest;
        }
    }

    public void showTestHome(TestModel test, boolean retest, boolean resumeTest) {
        TestHomeFragment fragment = TestHomeFragment.newInstance(test, retest, resumeTest, testImage);
        DeviceUtils.switchFragment(getSupportFragmentManager(),
                R.id.test_container, fragment, false, 1);
    }

    public void showMcq(TestModel test, boolean addToBackStack, int navigateToIndex) {
        // A test that has not ended starts a new attempt: the listing's earlier attempt no longer counts.
        if (!test.hasTestEnded()) {
            userTests = null;
        }
        MCQFragment fragment = MCQFragment.newInstance(test, addToBackStack, navigateToIndex);
        DeviceUtils.switchFragment(getSupportFragmentManager(),
                R.id.test_container, fragment, addToBackStack, 1);
    }

    public void showScoreBoard(TestModel test) {
        ScoreBoardFragment fragment = ScoreBoardFragment.newInstance(test,userTests,testImage);
        DeviceUtils.switchFragment(getSupportFragmentManager(),
                R.id.test_container, fragment, false, 1);
    }

    public void showNavigation(TestModel test, boolean addToBackStack) {
        TestNavigationFragment fragment = TestNavigationFragment.newInstance(test);
        // addToBackStack picks the presentation: true shows navigation as a dialog, and false
        // places it in the container with true passed to switchFragment.
        if (addToBackStack) {
            fragment.setShowsDialog(true);
            fragment.show(getSupportFragmentManager(), TestNavigationFragment.TAG);
        } else {
            fragment.setShowsDialog(false);
            DeviceUtils.switchFragment(getSupportFragmentManager(),
                    R.id.test_container, fragment, true, 1);
        }
    }

    public void setMcqPage(int page) {
        MCQFragment fragment = (MCQFragment) getSupportFragmentManager()
                .findFragmentByTag(MCQFragment.class.getName());
        if (fragment != null) {
            fragment.setPage(page);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(MCQFragment.class.getName());
        // handleBackPressed returning true means the fragment consumed the press. The default back
        // runs only when there is no question fragment or it declined.
        boolean handled = fragment == null ? true : !((MCQFragment) fragment).handleBackPressed();
        if (handled) {
            super.onBackPressed();
        }
    }
}
