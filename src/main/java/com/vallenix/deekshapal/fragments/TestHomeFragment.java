/*
 * Shows a test's intro card (chapter, subject, question count, marks, duration) and drives one
 * status button that downloads, resumes, starts the test or opens the scoreboard. Status comes
 * from LoadTestTask, run when views are bound and on each resume. Its listener stores the saved
 * test in downloadedTest and sets the button text from DownloadHelper's mode. A tap reads the mode
 * again from downloadedTest to pick the action, so label and action agree while downloadedTest is
 * unchanged. A receiver for question_download_complete, registered in onResume and unregistered in
 * onStop, starts a new status load.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.TestActivity;
import com.vallenix.deekshapal.models.TestModel;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;

import unnamed.DownloadHelper;
import unnamed.LoadTestTask;

public class TestHomeFragment
        extends Fragment
        implements View.OnClickListener,
        DownloadHelper.DownloadCallback {
    /**
     * Once the test is offline, decides between opening the scoreboard and starting the test, and
     * which label to show.
     */
    boolean showScoreboard;
    private TestModel testModel = null;
    /**
     * When set, a saved test is reset before it is started again.
     */
    boolean retest;
    /**
     * The test as loaded by LoadTestTask. It is null until a load returns a model, and it is what
     * the status mode and the offline and resume actions use.
     */
    private TestModel downloadedTest = null;
    private CircularProgressView progressView = null;
    private View progressLayout = null;
    private TextView statusText = null;
    private String imageUrl = null;

    private ProgressDialog progressDialog;

    public static TestHomeFragment newInstance(TestModel testModel, boolean hasScoreBoard,
                                               boolean retest, String testItemIcon) {
        TestHomeFragment fragment = new TestHomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("TEST_INFO_EXTRA_TAG", testModel);
        args.putString("TEST_IMAGE", testItemIcon);
        args.putBoolean("SHOW_SCOREBOARD_EXTRA_TAG", hasScoreBoard);
        args.putBoolean("retest", retest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        testModel = data.getParcelable("TEST_INFO_EXTRA_TAG");
        showScoreboard = data.getBoolean("SHOW_SCOREBOARD_EXTRA_TAG");
        imageUrl = data.getString("TEST_IMAGE");
        retest = data.getBoolean("retest");

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_test_home, container, false);
        bindViews(root);
        setClickListeners(root);
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume also reloads the status, so a download that finished while the fragment was
        // hidden is reflected.
        IntentFilter filters = new IntentFilter("question_download_complete");
        getActivity().registerReceiver(downloadReceiver, filters);
        refreshStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(downloadReceiver);
    }

    private void bindViews(View rootView) {

        ImageView courseImageIv = (ImageView) rootView.findViewById(R.id.iv_subject_image);
        // Loads the icon URL from the arguments using the application context.
        Picasso.with(DeekshapalApplication.getAppContext()).load(imageUrl).into(courseImageIv);

        TextView textView = (TextView) rootView.findViewById(R.id.tv_chapter_number);
        textView.setText(testModel.getChapterNumber());

        textView = (TextView) rootView.findViewById(R.id.tv_chapter_name);
        textView.setText(testModel.getChapterName());

        textView = (TextView) rootView.findViewById(R.id.tv_subjectname);
        textView.setText(testModel.getSubjectName());

        View questionLayout = rootView.findViewById(R.id.question_layout);
        View marksLayout = rootView.findViewById(R.id.marks_layout);
        View durationLayout = rootView.findViewById(R.id.duration_layout);

        textView = (TextView) questionLayout.findViewById(R.id.tv_value);
        // Appending an empty string picks the text overload; passing the int alone would make
        // setText treat it as a string resource id.
        textView.setText(testModel.getQuestions().size() + "");

        textView = (TextView) marksLayout.findViewById(R.id.tv_value);
        textView.setText(testModel.getTotalMarks());

        textView = (TextView) durationLayout.findViewById(R.id.tv_value);
        textView.setText(testModel.getTotalDuration());

        textView = (TextView) marksLayout.findViewById(R.id.tv_description);
        textView.setText(R.string.marks);

        textView = (TextView) durationLayout.findViewById(R.id.tv_description);
        textView.setText(R.string.minutes);

        textView = (TextView) rootView.findViewById(R.id.tv_question_type);
        textView.setText(testModel.describeQuestionChoices());

        durationLayout.findViewById(R.id.divider_left).setVisibility(View.GONE);

        progressView = (CircularProgressView) rootView.findViewById(R.id.pb_download_status);
        progressView.setVisibility(View.GONE);

        statusText = (TextView) rootView.findViewById(R.id.tv_download_status);
        progressLayout = rootView.findViewById(R.id.layout_progress);
        // INVISIBLE keeps the layout space, and an invisible view receives no taps. The button
        // therefore cannot act until fetchCallback reveals it with a known status.
        progressLayout.setVisibility(View.INVISIBLE);

        // First status load; onResume starts another, and whichever finishes last sets the label.
        refreshStatus();
    }

    public void setClickListeners(View view) {
        View layoutProgress = view.findViewById(R.id.layout_progress);
        layoutProgress.setOnClickListener(this);

        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_progress:
                // Computed from downloadedTest, which may still be null if no status load has
                // finished.
                int progressMode = DownloadHelper.getDownloadMode(downloadedTest);

                switch (progressMode) {
                    // Fresh and refresh downloads start from the argument model, while an existing
                    // download resumes from the stored copy. Modes not listed here, such as
                    // MODE_CHECK, do nothing on tap.
                    case DownloadHelper.MODE_FRESH:
                    case DownloadHelper.MODE_REFRESH:
                        startDownload(progressMode, testModel);
                        break;
                    case DownloadHelper.MODE_EXISTING:
                        startDownload(progressMode, downloadedTest);
                        break;
                    case DownloadHelper.MODE_OFFLINE:

                        if (showScoreboard) {
                            openScoreBoard();
                        } else {
                            startTest();
                        }

                        break;
                }


                break;
            case R.id.back_button:
                if (getActivity() != null)
                    ((TestActivity) getActivity()).onBackPressed();
                break;
        }
    }

    private void openScoreBoard() {
        ((TestActivity) getActivity()).showScoreBoard(downloadedTest);
    }

    private void startDownload(int downloadMode, TestModel model) {
        showMessage("Please wait till the test is queued");
        DownloadHelper.getInstance().startDownload(getActivity(), model, downloadMode, null);
        // The spinner and downloading label appear at once; a later status load replaces them
        // based on the real mode.
        progressView.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.downloading));

    }

    private void startTest() {

        // Earlier answers are cleared only in retest mode, before the stored test is handed to the
        // activity at position 0.
        if (retest && downloadedTest != null) {
            downloadedTest.reset();
        }

        TestActivity activity = (TestActivity) getActivity();
        if (activity == null && !isAdded()) {
            return;
        }
        activity.showMcq(downloadedTest, false, 0);


    }

    /**
     * Runs when LoadTestTask finishes. The isAdded check drops results that arrive after detach,
     * because getString needs an attached fragment.
     */
    LoadTestTask.TestLoadListener fetchCallback = new LoadTestTask.TestLoadListener() {
        @Override
        public void onTestLoaded(TestModel testModel) {

            if (!isAdded()) {
                return;
            }

            // The first result reveals the status button that bindViews left invisible.
            if (progressLayout != null && progressLayout.getVisibility() == View.INVISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            if (testModel != null) {
                // test model resolved, adding download progress
                downloadedTest = testModel;
                // MODE_CHECK shows the spinner with downloading, MODE_EXISTING and MODE_REFRESH
                // show resume, MODE_OFFLINE shows scoreboard or start depending on showScoreboard,
                // and any other mode shows download.
                int downloadMode = DownloadHelper.getDownloadMode(testModel);
                if (downloadMode == DownloadHelper.MODE_CHECK) {
                    progressView.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.downloading));
                } else if (downloadMode == DownloadHelper.MODE_EXISTING || downloadMode == DownloadHelper.MODE_REFRESH) {
                    progressView.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.resume));
                } else if (downloadMode == DownloadHelper.MODE_OFFLINE) {
                    progressView.setVisibility(View.GONE);
                    if (showScoreboard)
                        statusText.setText(getString(R.string.score_board));
                    else
                        statusText.setText(getString(R.string.test_start));
                } else {
                    statusText.setText(getString(R.string.download));
                }
            } else {
                // No saved test: hide the spinner and offer a download.
                progressView.setVisibility(View.GONE);
                statusText.setText(getString(R.string.download));
            }
        }
    };

    private void showMessage(String message) {
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // question download finished, recompute test status
            refreshStatus();
        }
    };

    private void resetState() {

    }


    private void refreshStatus() {

        // Looks up the saved test by the argument model's id; fetchCallback updates the views when
        // done.
        new LoadTestTask(testModel.getTestId(), fetchCallback).execute();
    }


    @Override
    public void onComplete() {
        resetState();
    }

}
