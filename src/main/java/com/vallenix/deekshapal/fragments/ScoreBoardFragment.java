/*
 * Shows the result screen for a finished test and posts the user's answers to the server. If the
 * test model is already stored, onCreateView binds the views at once and may submit. Otherwise a
 * PrepareTestTask builds the model and onTestPrepared binds it later. Submission runs
 * collectAnswers, then buildAnswerJson, then submitResult; they share answersByQuestion,
 * questionTimes and the two JSON string fields. Separately, two GET requests run in sequence: the
 * average-score reply starts the highest-score request, and that reply shows both values.
 */
package com.vallenix.deekshapal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.TestActivity;
import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.AuthResponse;
import unnamed.ApiResponse;
import unnamed.PrepareTestTask;
import unnamed.SaveTestTask;
import unnamed.ScoreResponse;
import unnamed.TestAnswerModel;
import unnamed.ApiRequest;

/**
 * Acts as the click listener for four views and as the PrepareTestTask listener, so both kinds of
 * callback arrive on this fragment.
 */
public class ScoreBoardFragment extends Fragment implements View.OnClickListener, PrepareTestTask.PrepareListener {

    /**
     * Bundle keys are written in newInstance and read back in onCreate, so the two must use the
     * same constants.
     */
    private static final String TEST_INFO_EXTRA_TAG = "TEST_INFO_EXTRA_TAG";
    private static final String USER_TESTS_EXTRA_TAG = "USER_TESTS_EXTRA_TAG";
    private static final String TEST_IMAGE = "TEST_IMAGE";
    TestModel testModel;
    QuestionModel currentQuestion;
    String answersJson;
    String timePerQuestionJson;
    View rootView = null;
    /**
     * Maps each 1-based question number to the 1-based option numbers the user picked. The
     * LinkedHashMap keeps insertion order, so the JSON arrays built from it follow question order.
     */
    Map<Integer, List<Integer>> answersByQuestion = new LinkedHashMap<>();
    /**
     * Holds each question's active duration, appended in question order, so question number n sits
     * at index n - 1.
     */
    List<Long> questionTimes = new ArrayList<>();
    String testImage;
    List<TestAnswerModel> userTests = null;

    /**
     * The fragment must be created here for onCreate to find its arguments. The userTests list
     * must really be an ArrayList, because the cast below requires it.
     */
    public static ScoreBoardFragment newInstance(TestModel testModel, List<TestAnswerModel> userTests, String imageUrl) {
        ScoreBoardFragment fragment = new ScoreBoardFragment();
        Bundle args = new Bundle();
        args.putString(TEST_IMAGE, imageUrl);
        args.putParcelable(TEST_INFO_EXTRA_TAG, testModel);
        args.putParcelableArrayList(USER_TESTS_EXTRA_TAG, (ArrayList<? extends Parcelable>) userTests);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Restores the three values saved by newInstance; onCreateView and onClick read these
        // fields afterwards.
        testModel = args.getParcelable(TEST_INFO_EXTRA_TAG);
        userTests = args.getParcelableArrayList(USER_TESTS_EXTRA_TAG);
        testImage = args.getString(TEST_IMAGE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scoreboard, container, false);
        // A stored model is shown straight away. Any other model is built asynchronously first,
        // and its views are bound when onTestPrepared fires.
        if (testModel.isThisStored()) {
            bindViews();
            submitIfNeeded();
        } else {
            loadScore();
        }

        // The average and highest-score lookup runs in both branches, whether or not the model has
        // been bound yet.
        loadMaxAverage(testModel.getTestId());
        return rootView;
    }

    private void loadScore() {
        // Passes this fragment as the listener, so the finished model comes back through
        // onTestPrepared.
        new PrepareTestTask(getActivity(), testModel, userTests, this).execute();
    }

    @Override
    public void onTestPrepared(TestModel testModel) {
        // A null model means preparation failed; the views stay unbound and only a toast is shown.
        // A model prepared after the fragment has left is not bound, as its views are gone.
        if (testModel != null) {
            if (isAdded()) {
                // Replaces the field, so bindViews and later clicks use the prepared model rather
                // than the one from the arguments.
                this.testModel = testModel;
                bindViews();
            }
        } else {
            Toast.makeText(DeekshapalApplication.getAppContext(), "Error : Could not generate the score", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Submits only when userTests has no entry for this test id and the score has not yet been
     * marked as uploaded. collectAnswers must run before submitResult, because submitResult reads
     * the JSON fields that collectAnswers fills.
     */
    private void submitIfNeeded() {
        if (!AppUtils.hasUserTest(testModel.getTestId(), userTests)) {
            if (!testModel.isScoreUpdated()) {
                // The loop reads getTotalQuestions entries from getQuestions, so that list needs
                // at least that many items.
                collectAnswers(testModel.getTotalQuestions());
                submitResult();
            }
        }
    }

    private void bindViews() {
        // evaluate is called before any of the counts or marks below are read. The result is saved
        // on every bind.
        testModel.evaluate();
        saveTestResults();
        // When the test type is 113 the chapter name is shown; for any other type the chapter
        // number is shown.
        String chapterName = (testModel.getTestType() == 113) ? testModel.getChapterName() : testModel.getChapterNumber();
        ((TextView) rootView.findViewById(R.id.chapter_name)).setText(chapterName);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);

        // Set correct/incorrect/skip text
        View viewCorrect = rootView.findViewById(R.id.tv_correct);
        View viewIncorrect = rootView.findViewById(R.id.tv_incorrect);
        View viewSkipped = rootView.findViewById(R.id.tv_skipped);

        // Each resource string is a format template that is filled with the matching count from
        // the model.
        String correct = String.format(getString(R.string.num_correct), testModel.getNumCorrectAnswers()).toString();
        String incorrect = String.format(getString(R.string.num_incorrect), testModel.getNumIncorrectAnswers()).toString();
        String skipped = String.format(getString(R.string.skip), testModel.getNumSkippedQuestions()).toString();

        ((TextView) viewCorrect.findViewById(R.id.tv_number)).setText(correct);
        ((TextView) viewIncorrect.findViewById(R.id.tv_number)).setText(incorrect);
        ((TextView) viewSkipped.findViewById(R.id.tv_number)).setText(skipped);

        viewCorrect.findViewById(R.id.view_indicator).setBackgroundColor(getResources().getColor(R.color.test_correct_indicator));
        viewIncorrect.findViewById(R.id.view_indicator).setBackgroundColor(getResources().getColor(R.color.test_incorrect_indicator));
        viewSkipped.findViewById(R.id.view_indicator).setBackgroundColor(getResources().getColor(R.color.test_skip_indicator));


        // Set up score board statistics
        View markLayout = rootView.findViewById(R.id.mark_layout);
        View accuracyLayout = rootView.findViewById(R.id.accuracy_layout);
        View timerLayout = rootView.findViewById(R.id.timer_layout);

        ((TextView) markLayout.findViewById(R.id.tv_title)).setText(getString(R.string.marks));
        // Rounds the marks to two decimals, so 12.5 becomes "12.50".
        String scoreMark = String.format("%.2f", testModel.getMarksObtained());
        ((TextView) markLayout.findViewById(R.id.tv_marks)).setText(scoreMark);
        ((TextView) markLayout.findViewById(R.id.tv_total_marks)).setText("/" + testModel.getTotalMarks());


        ((TextView) accuracyLayout.findViewById(R.id.tv_marks)).setText(testModel.getAccuracy() + "%");
        ((TextView) accuracyLayout.findViewById(R.id.tv_title)).setText(getString(R.string.accuracy));
        // Accuracy has no total to show, so its "/total" field is hidden.
        accuracyLayout.findViewById(R.id.tv_total_marks).setVisibility(View.GONE);


        ((TextView) timerLayout.findViewById(R.id.tv_marks)).setText(testModel.getTimeTakenForTest());
        ((TextView) timerLayout.findViewById(R.id.tv_total_marks)).setText("/" + testModel.getTotalDuration());
        ((TextView) timerLayout.findViewById(R.id.tv_title)).setText(getString(R.string.minutes));

        rootView.findViewById(R.id.button_solution).setOnClickListener(this);
        rootView.findViewById(R.id.button_retest).setOnClickListener(this);
        rootView.findViewById(R.id.highest_score_button).setOnClickListener(this);

        // Fills a resource template with the test name and the formatted time the test was taken.
        String time = String.format(getString(R.string.test_taken_on), testModel.getTestName(), AppUtils.formatDate(testModel.getTestTakenTime()));
        ((TextView) rootView.findViewById(R.id.tv_time_taken)).setText(time);
    }

    /**
     * Started on every bindViews call, including a bind after onTestPrepared.
     */
    private void saveTestResults() {
        new SaveTestTask(getActivity(), testModel).execute();
    }

    /**
     * The retest and solution buttons branch on whether the model is stored. The non-stored paths,
     * and viewing solutions for a stored model, cast the host activity to TestActivity, so the
     * fragment must be hosted there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_retest:
                if (testModel.isThisStored()) {
                    // The stored model is reset before it is handed to a new TestActivity, so the
                    // retest starts from a reset state.
                    testModel.reset();
                    Intent intent = TestActivity.createIntentWithoutDbLoad(getActivity(), testModel, false, testImage);
                    getActivity().startActivity(intent);
                } else {
                    ((TestActivity) getActivity()).showTestHome(testModel, false, true);
                }
                break;
            case R.id.button_solution:
                if (testModel.isThisStored())
                    ((TestActivity) getActivity()).showNavigation(testModel, false);
                else
                    ((TestActivity) getActivity()).showTestHome(testModel, true, true);

                break;
            case R.id.highest_score_button:
                // Using the child fragment manager ties the dialog to this fragment's lifecycle.
                GeneralScoringFragment.newInstance().show(getChildFragmentManager(), GeneralScoringFragment.class.getSimpleName());
                break;
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Posts the score, the answer JSON and the per-question times. If the elapsed time is null it
     * is sent as "00:00". Marks use the same two-decimal format as the screen.
     */
    private void submitResult() {
        String testId = String.valueOf(testModel.getTestId());
        String marks = String.format("%.2f", testModel.getMarksObtained());
        String time = testModel.getTimeTakenForTest();
        Map<String, String> extras = new HashMap<>();
        extras.put("test_id", testId);
        extras.put("marks", marks);
        extras.put("answer", answersJson);
        // time_taken carries when the test was taken, while time_taken_for_test carries how long
        // it took.
        extras.put("time_taken", AppUtils.formatTimestamp(testModel.getTestTakenTime()));
        extras.put("time_taken_for_test", time == null ? "00:00" : time);
        extras.put("time_per_question", timePerQuestionJson);

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.scoreBoardAddUrl());
        request.setMethod(Request.Method.POST);
        request.setResponse(new AuthResponse());
        request.setParams(extras);
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onSubmitResult(request);
            }
        });
        new ApiClient().execute(request);
    }

    /**
     * The message is logged even when the fragment is detached. The early return stops the toasts,
     * which need an attached activity.
     */
    private void onSubmitResult(ApiRequest request) {

        AppUtils.log(request.getMessage());
        if (!isAdded())
            return;
        // A status of 0 is treated as success. The test is marked uploaded only when the
        // response carries data.
        if (request.getStatus() == 0) {
            AuthResponse authResponse = (AuthResponse) request.getResponse();
            // Only a reply with data shows its message and marks the test as submitted. A status
            // of 0 with no data does neither.
            if (authResponse.getData() != null) {
                AppUtils.showToast(getActivity(), authResponse.getData().getMessage());
                markTestSubmitted();
            }
        } else {
            String error = request.getMessage();
            ApiResponse baseResponse = request.getResponse();
            // When the response carries error details, their "errorMessage" entry replaces the
            // request's own message.
            if (baseResponse != null && baseResponse.getError() != null) {
                Map errDetails = baseResponse.getError().getDetails();
                error = "" + (String) errDetails.get("errorMessage");
            }
            AppUtils.showToast(getActivity(), error);
        }
    }

    /**
     * Setting the flag and saving the model makes submitIfNeeded skip the upload the next time
     * this stored test is shown.
     */
    private void markTestSubmitted() {
        if (testModel != null) {
            testModel.setScoreUpdated(true);
            testModel.save();
        }
    }

    /**
     * Turns the boolean option flags into 1-based option numbers. For example, question index 0
     * with flags {false, true, false, true} is stored under key 1 as [2, 4]. A question with no
     * option picked is stored as an empty list.
     */
    private void collectAnswers(int numberOfQuestions) {
        for (int questionNumber = 0; questionNumber < numberOfQuestions; questionNumber++) {
            List<Integer> questionOptions = new ArrayList<>();
            currentQuestion = testModel.getQuestions().get(questionNumber);
            boolean[] optionArray = currentQuestion.getUserAnswers();
            for (int i = 0; i < optionArray.length; i++) {
                if (optionArray[i])
                    questionOptions.add(i + 1);
            }
            answersByQuestion.put(questionNumber + 1, questionOptions);
            // Each time is appended in the same loop, which keeps it aligned with key minus one.
            questionTimes.add(currentQuestion.getActiveDuration());
        }

        // If building the JSON fails, the trace is printed and the JSON fields keep their earlier
        // values (null on first use). submitIfNeeded still calls submitResult afterwards.
        try {
            buildAnswerJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two parallel arrays. For example, the map {1: [2, 4], 2: []} with times [30, 12]
     * gives answersJson "[[2,4],[]]" and timePerQuestionJson "[[30],[12]]". Each time is wrapped
     * in its own one-item array.
     */
    public void buildAnswerJson() throws JSONException {
        JSONArray answersJsonArray = new JSONArray();
        JSONArray qTimeJsonArray = new JSONArray();
        Iterator<Map.Entry<Integer, List<Integer>>> questionIterator = answersByQuestion.entrySet().iterator();
        while (questionIterator.hasNext()) {
            Map.Entry<Integer, List<Integer>> pair = questionIterator.next();
            JSONArray optionsJsonArray = new JSONArray();
            JSONArray qTime = new JSONArray();
            List<Integer> optionsList = pair.getValue();
            Iterator<Integer> optionIterator = optionsList.iterator();
            while (optionIterator.hasNext()) {
                int option = optionIterator.next();
                optionsJsonArray.put(option);
            }
            answersJsonArray.put(optionsJsonArray);

            // Converts the 1-based question key back to its index in questionTimes.
            qTime.put(questionTimes.get(pair.getKey() - 1));
            qTimeJsonArray.put(qTime);
        }
        answersJson = String.valueOf(answersJsonArray);
        timePerQuestionJson = String.valueOf(qTimeJsonArray);
    }

    /**
     * Second request of the chain. The average from the first reply is captured as a final
     * argument, so the callback can show both values together.
     */
    private void showMaxAverage(int testId, final String average) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.testHighestUrl(testId));
        request.setMethod(Request.Method.GET);
        request.setResponse(new ScoreResponse());
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                showMaxAverageResult(request, average);
            }
        });
        new ApiClient().execute(request);
    }

    /**
     * First request of the chain: it fetches the average score for the test, and its result starts
     * showMaxAverage. If it fails, the summary text and the highest-score button keep their layout
     * visibility.
     */
    private void loadMaxAverage(int testId) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.testAverageUrl(testId));
        request.setMethod(Request.Method.GET);
        request.setResponse(new ScoreResponse());
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onMaxAverageResult(request);
            }
        });
        new ApiClient().execute(request);
    }

    /**
     * The summary text and the highest-score button become visible only on status 0 with a
     * non-null response.
     */
    private void showMaxAverageResult(ApiRequest request, String avg) {
        AppUtils.log(request.getMessage());
        if (!isAdded())
            return;
        if (request.getStatus() == 0) {
            ScoreResponse model = (ScoreResponse) request.getResponse();
            if (model != null) {
                final TextView tvMaxAvg = (TextView) rootView.findViewById(R.id.tv_max_avg);
                final ImageView btnHighest = (ImageView) rootView.findViewById(R.id.highest_score_button);
                tvMaxAvg.setVisibility(View.VISIBLE);
                btnHighest.setVisibility(View.VISIBLE);

                String max = model.getScore();
                // The highest score is parsed as a float and shown with two decimals, so "87.5"
                // becomes "87.50". A missing score is shown as "NA".
                if (max != null)
                    max = String.format("%.2f", Float.parseFloat(max));
                else
                    max = "NA";

                // The average is shown as received, without reformatting; only a null value is
                // replaced by "NA".
                String average = avg;
                if (average == null)
                    average = "NA";
                // The template gets the average first and the highest score second.
                String summary = String.format(getString(R.string.test_max_scored), average, max);
                tvMaxAvg.setText(summary);

            }
        } else {
            // On failure a toast is shown, and the views keep their layout visibility.
            String error = request.getMessage();
            ApiResponse baseResponse = request.getResponse();
            if (baseResponse != null && baseResponse.getError() != null) {
                Map errDetails = baseResponse.getError().getDetails();
                error = "" + (String) errDetails.get("errorMessage");
            }
            AppUtils.showToast(getActivity(), error);
        }
    }

    /**
     * Handles the average-score reply. When the status is 0 but the response is null, no toast is
     * shown and the highest-score request is never made.
     */
    private void onMaxAverageResult(ApiRequest request) {
        AppUtils.log(request.getMessage());
        if (!isAdded())
            return;
        if (request.getStatus() == 0) {
            ScoreResponse model = (ScoreResponse) request.getResponse();
            if (model != null) {
                // The reply's score is passed on as the average. The test id comes from the
                // current testModel field, which onTestPrepared may have replaced by then.
                showMaxAverage(testModel.getTestId(), model.getScore());
            }
        } else {
            String error = request.getMessage();
            ApiResponse baseResponse = request.getResponse();
            if (baseResponse != null && baseResponse.getError() != null) {
                Map errDetails = baseResponse.getError().getDetails();
                error = "" + (String) errDetails.get("errorMessage");
            }
            AppUtils.showToast(getActivity(), error);
        }
    }
}
