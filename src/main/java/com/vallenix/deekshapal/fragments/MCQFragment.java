/*
 * Runs a timed multiple-choice test in a ViewPager, or replays a finished test as read-only
 * solutions, depending on the showAsSolution flag from the arguments. onCreateView inflates the
 * layout, and initViews wires that mode's views, creates the adapter and, in attempt mode, starts
 * the TestTimer; showCurrentQuestion then shows the question at navPosition, and later swipes
 * arrive through onPageSelected. The four option check boxes carry tags 0 to 3, which index both
 * the question's answer flags and the color array. Each timer tick charges the time since the
 * previous tick to currentQuestion. submitTest records the elapsed time on testModel and hands the
 * model to TestActivity's score board.
 */
package com.vallenix.deekshapal.fragments;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.TestActivity;
import com.vallenix.deekshapal.adpters.MCQViewPagerAdapter;
import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DownloadHelper;

public class MCQFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tags 0 to 3 (A and B are declared below) are stored on the option boxes and used as indexes
     * into the question's answer flags and into the array from getOptionColors.
     */
    private static final int OPTION_C_TAG = 2;
    private static final int OPTION_D_TAG = 3;
    public static final int MODE_ATTEMPT = 0;
    public static final int MODE_SOLUTION = 1;
    private static final String SHOW_AS_SOLUTION_KEY = "show_as_solution";
    private static final String NAV_POS_KEY = "nav_pos";
    /**
     * 3 * 60 * 1000 = 180000 ms. onResume offers a restart when the fragment was stopped for
     * longer than this.
     */
    private static final long WAIT_TIMEOUT_MS = 3 * 60 * 1000;

    private static final int OPTION_A_TAG = 0;
    private static final int OPTION_B_TAG = 1;


    TextView countDownView;
    TextView questionNumberView;
    TextView timeTakenView;
    TestModel testModel = null;
    TextView questionNoView;

    CheckBox optionACheckBox;
    CheckBox optionBCheckBox;
    CheckBox optionCCheckBox;
    CheckBox optionDCheckBox;
    CheckBox flagCheckBox;

    ViewPager viewPager;
    PagerAdapter pagerAdapter;

    TestTimer countDownTimer;

    /**
     * Question for the pager's current page. It stays null until showCurrentQuestion or
     * onPageSelected sets it, which is why setElapsed checks it before the first tick charges
     * time.
     */
    QuestionModel currentQuestion = null;

    /**
     * When false, the test runs with a countdown and editable answers. When true, results are
     * shown read-only with colored options and per-question time.
     */
    boolean showAsSolution = false;

    int navPosition = 0;

    View rootView;

    /**
     * Keeps the test's review counter in step with the flag box: checking adds one and unchecking
     * removes one. updateFlagCheckBox detaches this listener while it syncs the box to a page, so
     * only user taps change the count.
     */
    CompoundButton.OnCheckedChangeListener flagListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            currentQuestion.setFlagged(isChecked);
            updateQuestionVisibility();
            if (isChecked) {
                AppUtils.showToast(DeekshapalApplication.getAppContext(), getString(R.string.added_for_review));
                testModel.incrementReviewCounter();
            } else {
                testModel.decrementReviewCounter();
            }
        }
    };

    /**
     * Wall-clock millis saved in onStop. A value of 0 means there is no stop to check, and
     * onResume sets it back to 0 once the timeout dialog has been triggered.
     */
    long stoppedTime = 0;

    /**
     * Packs the test, the mode and the starting page into the arguments that onCreate reads back,
     * so onCreate relies on this factory having set them.
     */
    public static MCQFragment newInstance(TestModel testModel, boolean showAsSolution, int navPosition) {
        MCQFragment fragment = new MCQFragment();
        Bundle args = new Bundle();
        args.putParcelable("TEST_INFO_EXTRA_TAG", testModel);
        args.putBoolean(SHOW_AS_SOLUTION_KEY, showAsSolution);
        args.putInt(NAV_POS_KEY, navPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        testModel = args.getParcelable("TEST_INFO_EXTRA_TAG");
        showAsSolution = args.getBoolean(SHOW_AS_SOLUTION_KEY);
        navPosition = args.getInt(NAV_POS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews has to run before showCurrentQuestion, because it creates pagerAdapter, and
        // showCurrentQuestion does nothing unless the adapter exists and has pages.
        rootView = inflater.inflate(R.layout.fragment_mcq, container, false);
        checkExternalStorage();
        initViews(rootView);
        showCurrentQuestion();
        return rootView;
    }

    private void checkExternalStorage() {
        if (!DownloadHelper.getInstance().isExternalStorageMounted()) {
            AppUtils.showToast(getActivity(), "External media is not mounted!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log("callback", "onResume");
        // Example: stopped at t and resumed at t + 200000 ms; 200000 > 180000, so the restart
        // dialog is requested. showRestartDialog shows it only in attempt mode.
        if (stoppedTime != 0) {
            long now = System.currentTimeMillis();
            if ((now - stoppedTime) > WAIT_TIMEOUT_MS) {
                AppUtils.log("callback", "more than 3 min wait");
                stoppedTime = 0;
                showRestartDialog();
            }
        }
    }

    private void showRestartDialog() {
        if (!showAsSolution) {
            final ApplicationDefaultDialogFragment dialog = ApplicationDefaultDialogFragment.newInstance(getString(R.string.test_wait), getString(R.string.test_wait_description), getString(R.string.test_restart), getString(R.string.test_cancel));
            dialog.setWindowAnimation(R.style.qbmenu_DialogFadeAnimation);
            // The left button restarts the test from the first question with a fresh timer. The
            // right button only closes the dialog, and the existing timer keeps counting.
            dialog.setButtonListener(new ApplicationDefaultDialogFragment.ButtonListener() {
                @Override
                public void onLeftButtonClicked() {
                    dialog.dismiss();
                    restartTest();
                }

                @Override
                public void onRightButtonClicked() {
                    dialog.dismiss();
                }
            });
            dialog.show(getChildFragmentManager(), "wait dailog");
        }
    }

    private void restartTest() {
        // resetQuestions cancels the old timer before startTimer creates a new one, so only one
        // TestTimer ticks.
        resetQuestions();
        startTimer();
        viewPager.setCurrentItem(0);
        // Already on the first question, the pager reports no page change, so the reset question
        // is shown again here.
        onPageSelected(0);
    }

    private void showSubmitDialog() {
        int reviewCount = testModel.getReviewCounter();
        // With at least one flagged question, the plural text is built with the review count; with
        // none, a plain confirmation is shown.
        String submitDescription = reviewCount > 0 ?
                getResources().getQuantityString(R.plurals.submit_test_description, reviewCount, reviewCount) :
                getResources().getString(R.string.proceed_with_submit);
        final ApplicationDefaultDialogFragment dialog = ApplicationDefaultDialogFragment.newInstance(getString(R.string.submit_test), submitDescription, getString(R.string.submit_review), getString(R.string.submit_yes));
        dialog.setWindowAnimation(R.style.qbmenu_DialogFadeAnimation);
        // The left button reopens the question navigation for review, and the right button submits
        // at once.
        dialog.setButtonListener(new ApplicationDefaultDialogFragment.ButtonListener() {
            @Override
            public void onLeftButtonClicked() {
                dialog.dismiss();
                ((TestActivity) getActivity()).showNavigation(testModel, true);
            }

            @Override
            public void onRightButtonClicked() {
                dialog.dismiss();
                submitTest();
            }
        });
        dialog.show(getChildFragmentManager(), "wait dailog");
    }

    /**
     * Clears the test's progress but leaves the timer stopped; the caller must start a new one.
     */
    private void resetQuestions() {
        cancelTimer();
        testModel.setReviewCounter(0);
        for (QuestionModel question : testModel.getQuestions()) {
            question.reset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log("callback", "on pause");
    }

    @Override
    public void onStop() {
        super.onStop();
        stoppedTime = System.currentTimeMillis();
        AppUtils.log("callback", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick updates views or submits the test after the fragment is
        // destroyed.
        cancelTimer();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void showCurrentQuestion() {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            // Uses the starting page from the arguments and marks that question visited in both
            // modes.
            currentQuestion = testModel.getQuestions().get(navPosition);
            currentQuestion.setVisited(true);
            if (showAsSolution) {
                showSolutionPage(navPosition);
            } else {
                showQuizPage(navPosition);
            }
        }
    }

    /**
     * Passing false lets code set check states without onCheckedChanged writing them back into the
     * question's answers.
     */
    private void setOptionListeners(boolean setCheckListener) {
        if (setCheckListener) {
            optionACheckBox.setOnCheckedChangeListener(this);
            optionBCheckBox.setOnCheckedChangeListener(this);
            optionCCheckBox.setOnCheckedChangeListener(this);
            optionDCheckBox.setOnCheckedChangeListener(this);
        } else {
            optionACheckBox.setOnCheckedChangeListener(null);
            optionBCheckBox.setOnCheckedChangeListener(null);
            optionCCheckBox.setOnCheckedChangeListener(null);
            optionDCheckBox.setOnCheckedChangeListener(null);
        }
    }

    private void setOptionTags() {
        optionACheckBox.setTag(OPTION_A_TAG);
        optionBCheckBox.setTag(OPTION_B_TAG);
        optionCCheckBox.setTag(OPTION_C_TAG);
        optionDCheckBox.setTag(OPTION_D_TAG);
    }

    private void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        if (showAsSolution) {
            initSolutionViews(rootView);
            // Divides the pixel offset by density. For example, a dimen of 20 px at density 2.0
            // gives 20 / 2 = 10 px of padding on each side.
            int margin =
                    (int) (getResources().getDimensionPixelOffset(R.dimen.margin_10dp) / getResources().getDisplayMetrics().density);
            viewPager.setPadding(margin, margin, margin, margin);
        } else {
            initQuizViews(rootView);
            setOptionListeners(true);
            // The timer starts only in attempt mode, after initQuizViews has bound countDownView,
            // which startTimer writes to.
            startTimer();
        }
        // Tags are set after bindOptionViews in both modes, because restoreOptionChecks and
        // updateOptionColors read them.
        setOptionTags();
        pagerAdapter = new MCQViewPagerAdapter(getContext(), testModel, showAsSolution);
        // The listener is added before the adapter and the page are set, so a move to navPosition
        // can be reported. showCurrentQuestion covers the case where no change is reported, such
        // as position 0.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(navPosition);
    }

    private void initQuizViews(View rootView) {
        rootView.findViewById(R.id.bottom_solution_tab).setVisibility(View.GONE);
        rootView.findViewById(R.id.bottom_option_tab).setVisibility(View.VISIBLE);
        questionNoView = (TextView) rootView.findViewById(R.id.questionNo);
        questionNoView.setOnClickListener(this);

        flagCheckBox = (CheckBox) rootView.findViewById(R.id.imageViewFlag);
        flagCheckBox.setOnCheckedChangeListener(flagListener);
        initQuizHeader(rootView);
        bindOptionViews(rootView.findViewById(R.id.test_mcq_layout));
    }

    private void initQuizHeader(View rootView) {
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        countDownView = (TextView) rootView.findViewById(R.id.textViewCountDown);
        rootView.findViewById(R.id.question_number).setVisibility(View.GONE);
        rootView.findViewById(R.id.textViewEnd).setOnClickListener(this);
        rootView.findViewById(R.id.iv_report).setVisibility(View.GONE);
    }

    private void initSolutionViews(View rootView) {
        rootView.findViewById(R.id.bottom_option_tab).setVisibility(View.GONE);
        rootView.findViewById(R.id.bottom_solution_tab).setVisibility(View.VISIBLE);
        bindOptionViews(rootView.findViewById(R.id.solution_mcq_layout));
        // Solution mode shows answers read-only: the listeners are detached and all four boxes are
        // disabled.
        disableOptions();
        rootView.findViewById(R.id.tv_solution).setOnClickListener(this);

        initSolutionHeader(rootView);
    }

    private void disableOptions() {
        setOptionListeners(false);
        optionACheckBox.setEnabled(false);
        optionBCheckBox.setEnabled(false);
        optionCCheckBox.setEnabled(false);
        optionDCheckBox.setEnabled(false);
    }

    private void initSolutionHeader(View rootView) {
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        rootView.findViewById(R.id.textViewCountDown).setVisibility(View.GONE);
        questionNumberView = (TextView) rootView.findViewById(R.id.question_number);
        questionNumberView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.textViewEnd).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_time).setVisibility(View.VISIBLE);
        timeTakenView = (TextView) rootView.findViewById(R.id.tv_time_taken);
        rootView.findViewById(R.id.iv_report).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_report).setOnClickListener(this);
    }

    private void bindOptionViews(View view) {
        optionACheckBox = (CheckBox) view.findViewById(R.id.optionA);
        optionBCheckBox = (CheckBox) view.findViewById(R.id.optionB);
        optionCCheckBox = (CheckBox) view.findViewById(R.id.optionC);
        optionDCheckBox = (CheckBox) view.findViewById(R.id.optionD);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        AppUtils.log(TestModel.TAG, "on page selected : " + position);
        // Switching currentQuestion here means that ticks after a swipe charge their time to the
        // newly shown question.
        currentQuestion = testModel.getQuestions().get(position);
        if (showAsSolution) {
            showSolutionPage(position);
        } else {
            showQuizPage(position);
        }
    }

    private void showQuizPage(int position) {
        // Shows a 1-based position over the page count; for example, position 4 of 20 pages gives
        // "5/20".
        questionNoView.setText(String.valueOf((position + 1)) + "/" + pagerAdapter.getCount());
        currentQuestion.setVisited(true);
        // Check states come from the newly selected question's stored answers, and then the flag
        // box is synced.
        restoreOptionChecks();
        updateFlagCheckBox();
    }

    private void showSolutionPage(int position) {
        updateBackgroundColor();
        updateOptionColors();
        updateTimeTaken();
        questionNumberView.setText(String.format(getString(R.string.question_number), position + 1));
    }

    private void updateTimeTaken() {
        if (timeTakenView != null) {
            // Shows the active duration that the timer ticks added to this question while it was
            // on screen.
            String timeTakenFormatted = AppUtils.formatDuration(currentQuestion.getActiveDuration());
            timeTakenView.setText(timeTakenFormatted);
        }
    }

    private void updateOptionColors() {
        Resources resource = getResources();
        int[] colors = getOptionColors();
        int rad = (int) resource.getDimension(R.dimen.margin_5dp);

        // Corner radii are given in top-left, top-right, bottom-right, bottom-left pairs. A rounds
        // its left corners and D its right ones, so the four boxes form one rounded strip, while B
        // and C get flat colors.
        GradientDrawable optionAShape = new GradientDrawable();
        optionAShape.setColor(resource.getColor(colors[OPTION_A_TAG]));
        optionAShape.setCornerRadii(new float[]{rad, rad, 0, 0, 0, 0, rad, rad});

        GradientDrawable optionDShape = new GradientDrawable();
        optionDShape.setColor(resource.getColor(colors[OPTION_D_TAG]));
        optionDShape.setCornerRadii(new float[]{0, 0, rad, rad, rad, rad, 0, 0});

        optionACheckBox.setBackgroundDrawable(optionAShape);
        optionBCheckBox.setBackgroundColor(resource.getColor(colors[(int) optionBCheckBox.getTag()]));
        optionCCheckBox.setBackgroundColor(resource.getColor(colors[(int) optionCCheckBox.getTag()]));
        optionDCheckBox.setBackgroundDrawable(optionDShape);
    }

    private int[] getOptionColors() {
        // Every option starts white, and any status not handled below leaves all four white.
        int[] colors = new int[]{R.color.white, R.color.white, R.color.white, R.color.white};
        int resourceId = R.color.white;
        boolean[] answers = currentQuestion.getCorrectAnswerFlags();
        switch (currentQuestion.getAnswerStatus()) {
            case CORRECT:
            case SKIPPED:
                // For correct or skipped questions, only the correct options are marked; for
                // example, flags [F,T,F,F] give white, correct, white, white.
                for (int i = 0; i < answers.length; i++) {
                    resourceId = answers[i] ? R.color.test_correct_indicator : R.color.white;
                    colors[i] = resourceId;
                }
                break;
            case INCORRECT:
                boolean[] userAnswers = currentQuestion.getUserAnswers();
                for (int i = 0; i < answers.length; i++) {
                    // A correct option is marked correct even if the user missed it; a user pick
                    // that is wrong is marked incorrect. For example, correct [F,T,F,F] with user
                    // [T,F,F,F] gives incorrect, correct, white, white.
                    resourceId = answers[i] ? R.color.test_correct_indicator : (userAnswers[i] ? R.color.test_incorrect_indicator : R.color.white);
                    colors[i] = resourceId;
                }
                break;
            default:
                break;
        }
        return colors;
    }

    private void updateBackgroundColor() {
        // Tints the whole pager by the question's result; for any other status, the previous
        // background stays.
        switch (currentQuestion.getAnswerStatus()) {
            case CORRECT:
                viewPager.setBackgroundColor(getResources().getColor(R.color.test_correct_indicator_alpha));
                break;
            case SKIPPED:
                viewPager.setBackgroundColor(getResources().getColor(R.color.tnc_color));
                break;
            case INCORRECT:
                viewPager.setBackgroundColor(getResources().getColor(R.color.test_incorrect_indicator_alpha));
                break;
            default:
                break;
        }
    }

    private void updateFlagCheckBox() {
        // Detaching first stops the sync from firing flagListener, which would change the review
        // counter and show a toast.
        flagCheckBox.setOnCheckedChangeListener(null);
        if (currentQuestion.isFlagged()) {
            flagCheckBox.setChecked(true);
        } else {
            flagCheckBox.setChecked(false);
        }
        flagCheckBox.setOnCheckedChangeListener(flagListener);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void restoreOptionChecks() {
        // Listeners are off while stored answers are applied; otherwise the single-choice handler
        // would clear answers as each box is set.
        setOptionListeners(false);
        optionACheckBox.setChecked(currentQuestion.isAnswerSelected((Integer) optionACheckBox.getTag()));
        optionBCheckBox.setChecked(currentQuestion.isAnswerSelected((Integer) optionBCheckBox.getTag()));
        optionCCheckBox.setChecked(currentQuestion.isAnswerSelected((Integer) optionCCheckBox.getTag()));
        optionDCheckBox.setChecked(currentQuestion.isAnswerSelected((Integer) optionDCheckBox.getTag()));
        setOptionListeners(true);
    }

    private void clearOptionChecks() {
        setOptionListeners(false);
        optionACheckBox.setChecked(false);
        optionBCheckBox.setChecked(false);
        optionCCheckBox.setChecked(false);
        optionDCheckBox.setChecked(false);
        setOptionListeners(true);
    }

    /**
     * Starts the timer
     */
    private void startTimer() {
        Long interval = AppConstants.ONE_SECOND_MILLIS;
        // The total duration is a string of minutes. parseLong throws NumberFormatException on
        // non-numeric text. For example, "30" gives 1800 s, so the countdown lasts 1800 ×
        // ONE_SECOND_MILLIS ms and ticks every ONE_SECOND_MILLIS.
        Long totalSeconds = Long.parseLong(testModel.getTotalDuration()) * 60;
        Long milliSecondsInFuture = AppConstants.ONE_SECOND_MILLIS * totalSeconds;
        countDownTimer = new TestTimer(milliSecondsInFuture, interval);
        String updatedTime = countDownView.getText() + String.valueOf(0L);
        countDownView.setText(updatedTime);
        countDownView.setText("1:0");
        countDownTimer.start();

        countDownView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A question flag of 0 means single choice; any other value lets each option toggle
        // independently.
        int flag = currentQuestion.getFlag();
        if (flag == 0) {
            selectSingleOption(buttonView, isChecked);
        } else {
            setOptionAnswer(buttonView, isChecked);
        }

    }

    /**
     * Writes the box's state to the answer slot named by its tag, for example optionC's state to
     * index 2.
     */
    private void setOptionAnswer(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            currentQuestion.setAnswerSelected((Integer) buttonView.getTag(), true);
        } else {
            currentQuestion.setAnswerSelected((Integer) buttonView.getTag(), false);
        }
    }

    private void uncheckOptions() {
        optionACheckBox.setChecked(false);
        optionBCheckBox.setChecked(false);
        optionCCheckBox.setChecked(false);
        optionDCheckBox.setChecked(false);
    }

    /**
     * The other boxes and stored answers are cleared with listeners detached, so the unchecks do
     * not re-enter onCheckedChanged. The tapped box keeps the state the tap gave it, so tapping a
     * checked option unchecks it.
     */
    private void selectSingleOption(CompoundButton buttonView, boolean isChecked) {
        setOptionListeners(false);
        uncheckOptions();
        currentQuestion.clearUserAnswers();
        buttonView.setChecked(isChecked);
        setOptionAnswer(buttonView, isChecked);
        setOptionListeners(true);
    }

    private void updateQuestionVisibility() {
        // Finds the page view whose tag equals the current item index. If none is found, nothing
        // changes. A flagged question is made visible, and an unflagged one is set to GONE.
        View questionView = viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (questionView != null) {
            if (currentQuestion.isFlagged()) {
                questionView.setVisibility(View.VISIBLE);
            } else {
                questionView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.questionNo:
                ((TestActivity) getActivity()).showNavigation(testModel, true);
                break;
            case R.id.imageViewFlag:
                currentQuestion.setFlagged(true);
                break;
            case R.id.tv_solution:
                showSolutionDialog();
                break;
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            // The end control exists only in attempt mode, where it opens the submit confirmation.
            case R.id.textViewEnd:
                showSubmitDialog();
                break;
            case R.id.iv_report:
                showReportDialog();
                break;
        }
    }

    private void showReportDialog() {
        ReportTestFragment.newInstance(currentQuestion).show(getChildFragmentManager(), ReportTestFragment.class.getSimpleName());
    }

    private void showSolutionDialog() {
        TestSolutionFragment.newInstance(testModel.getTestId(), currentQuestion).show(getChildFragmentManager(), TestSolutionFragment.class.getSimpleName());
    }

    public class TestTimer extends CountDownTimer {

        /**
         * Total minus the latest remaining time. submitTest reads it to report the time taken.
         */
        long elapsedMillis;
        long totalMillis;
        /**
         * Remaining time at the previous tick; the next tick subtracts its own value from it to
         * get the slice to charge.
         */
        long remainingMillis;

        /**
         *
         * @param millisInFuture    The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param interval          The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        public TestTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
            this.totalMillis = millisInFuture;
            this.remainingMillis = totalMillis;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AppUtils.log("milli", "milli in future : " + totalMillis + " milli unitl finished : " + millisUntilFinished);
            // For example, if the previous remaining time was 60000 and this tick reports 59000,
            // 1000 ms is added to the current question.
            setElapsed(remainingMillis - millisUntilFinished);
            remainingMillis = millisUntilFinished;
            elapsedMillis = totalMillis - millisUntilFinished;
            countDownView.setText(AppUtils.formatDuration(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            AppUtils.log("milli", "finish : ");
            countDownView.setText("Time's up!");
            // Charges the time since the last tick to the current question before marking all the
            // time as elapsed and submitting.
            setElapsed(totalMillis - elapsedMillis);
            elapsedMillis = totalMillis;
            submitTest();
        }

        public long getElapsed() {
            return elapsedMillis;
        }
    }

    private void submitTest() {
        // Cancelling first stops further ticks from adding time once the test is submitted. This
        // runs both from the submit dialog and from the timer's onFinish.
        countDownTimer.cancel();
        testModel.setTestEnded(true);
        testModel.setTestTakenTime(System.currentTimeMillis());
        long timeTakenInMillis = countDownTimer.getElapsed();
        // If ONE_MINUTE_MILLIS is 60000 and ONE_SECOND_MILLIS is 1000, then 125000 ms gives 2
        // minutes and 5 seconds, and the string below becomes "02:05".
        long minutes = (timeTakenInMillis / AppConstants.ONE_MINUTE_MILLIS);
        long seconds = ((timeTakenInMillis % AppConstants.ONE_MINUTE_MILLIS) / AppConstants.ONE_SECOND_MILLIS);
        StringBuilder timeTaken = new StringBuilder();
        timeTaken.append(minutes == 0 ? "00" : minutes < 10 ? String.valueOf("0" + minutes) : String.valueOf(minutes));
        timeTaken.append(":");
        timeTaken.append(seconds == 0 ? "00" : seconds < 10 ? String.valueOf("0" + seconds) : String.valueOf(seconds));
        Log.d("STING_BUILDER", String.valueOf(timeTaken));
        testModel.setTimeTakenForTest(String.valueOf(timeTaken));
        TestActivity activity = (TestActivity) getActivity();
        // The timer can finish while the fragment is detached, so the score board is shown only
        // when an activity is present.
        if (activity != null) {
            ((TestActivity) getActivity()).showScoreBoard(testModel);
        }
        if (countDownTimer != null) {
            countDownTimer = null;
        }
    }

    public void setPage(int navPosition) {
        // Before onCreateView has run there is no pager, and the request is ignored.
        if (viewPager != null) {
            viewPager.setCurrentItem(navPosition, true);
        }
    }

    private void setElapsed(long elapsed) {
        // Skips zero or negative slices and any time before a question is current.
        if (elapsed > 0 && currentQuestion != null) {
            currentQuestion.addActiveDuration(elapsed);
        }
    }

    public boolean handleBackPressed() {
        boolean consumed = false;
        // In attempt mode, back asks for confirmation and reports the event as consumed. In
        // solution mode it returns false so the caller handles it.
        if (!showAsSolution) {
            showQuitDialog();
            consumed = true;
        } else {
            // just let other listeners handle.
        }
        return consumed;
    }

    private void showQuitDialog() {
        final ApplicationDefaultDialogFragment dialog = ApplicationDefaultDialogFragment.newInstance(getString(R.string.test_quit), getString(R.string.test_quit_description), getString(R.string.test_yes), getString(R.string.test_cancel));
        dialog.setWindowAnimation(R.style.qbmenu_DialogFadeAnimation);
        dialog.setButtonListener(new ApplicationDefaultDialogFragment.ButtonListener() {
            @Override
            public void onLeftButtonClicked() {
                dialog.dismiss();
                // Confirming quit finishes the whole activity without submitting the test.
                getActivity().finish();
            }

            @Override
            public void onRightButtonClicked() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "wait dailog");
    }
}
