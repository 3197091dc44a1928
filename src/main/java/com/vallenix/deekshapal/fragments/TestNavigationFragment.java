/*
 * Shows a grid of question numbers for a test, either as a top-anchored dialog during a test or as
 * a full view of solutions. getShowsDialog selects the mode throughout. It decides which header
 * parts show, which colours and labels the three legend indicators get, a flag passed to
 * QuestionNavigatorAdapter, and what a tapped question does. The test model is read from the
 * arguments in onCreate, and the dialog window is sized in onStart.
 */
package com.vallenix.deekshapal.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.TestActivity;
import com.vallenix.deekshapal.models.TestModel;

import unnamed.QuestionNavigatorAdapter;
import unnamed.SpacingItemDecoration;

public class TestNavigationFragment extends DialogFragment
        implements QuestionNavigatorAdapter.OnQuestionClickListener, View.OnClickListener {

    public static final String TAG = TestNavigationFragment.class.getSimpleName();
    private ProgressDialog progressDialog;


    public static TestNavigationFragment newInstance(TestModel testInfo) {
        TestNavigationFragment fragment = new TestNavigationFragment();

        Bundle data = new Bundle();
        data.putParcelable("TEST_INFO_EXTRA_TAG", testInfo);
        fragment.setArguments(data);
        return fragment;
    }

    View rootView = null;
    /**
     * Set in onCreate from the arguments; setupViews reads the chapter and test names from it.
     */
    TestModel testModel = null;

    @Override
    public void onStart() {
        super.onStart();
        // Sized here because the dialog window exists by onStart. getDialog is null when the
        // fragment is embedded, so configureWindow then does nothing.
        configureWindow();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        // The no-title feature must be requested before content is added to the window, which
        // DialogFragment does after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void configureWindow() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;


            int buttonPadding = getResources().getDimensionPixelSize(R.dimen.test_navigation_bottom_padding);

            // Divides a pixel dimension by the density, giving a dp-sized number that is then used
            // as pixels; for example, 30px at density 3 gives 10.
            int offset = (int) (getResources().getDimension(R.dimen.margin_10dp) / getResources().getDisplayMetrics().density);

            // Width leaves the small margin on both sides, and height drops three bottom paddings
            // and adds half the offset. A 1080x1920 screen with a 15px margin, buttonPadding 60
            // and offset 10 gives 1050 by 1920-180+5=1745.
            window.setLayout(screenWidth - getResources().getDimensionPixelSize(R.dimen.margin_5dp) * 2, screenHeight - buttonPadding * 3 + offset / 2);
            window.setGravity(Gravity.TOP);

            WindowManager.LayoutParams params = window.getAttributes();

            // With TOP gravity, y moves the window down by one and a half paddings plus the
            // offset; with the same numbers, 60+30+10=100px.
            params.y = buttonPadding + (buttonPadding / 2) + offset;
            window.setAttributes(params);
            // A transparent window background lets only the inflated layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        testModel = args.getParcelable("TEST_INFO_EXTRA_TAG");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test_navigator, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // Dialog mode hides the toolbar and shows the bottom indicator; embedded mode keeps the
        // toolbar and paints the background white.
        if (getShowsDialog()) {
            rootView.findViewById(R.id.tool_bar_test_nav).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottom_indicator).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layout_test_bg).setBackgroundColor(Color.WHITE);
        }

        rootView.findViewById(R.id.back_button).setOnClickListener(this);

        // The countdown and end views are hidden in both modes.
        rootView.findViewById(R.id.textViewCountDown).setVisibility(View.GONE);
        rootView.findViewById(R.id.textViewEnd).setVisibility(View.GONE);



        TextView questionNumberTV = (TextView) rootView.findViewById(R.id.question_number);
        questionNumberTV.setVisibility(View.VISIBLE);
        questionNumberTV.setText(getString(R.string.solutions));

        TextView chapterNameTV = (TextView) rootView.findViewById(R.id.chapter_name);
        chapterNameTV.setText(testModel.getChapterName());

        TextView descriptionTV = (TextView) rootView.findViewById(R.id.description_tv);
        descriptionTV.setText(testModel.getTestName());
        setupIndicators();
        setupGrid();

    }

    private void setupGrid() {
        // Guards the getActivity and getResources calls below, which need an attached fragment.
        if (!isAdded()) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recylcer_test_navigator);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.num_test_nav_column)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // Same dp-as-pixel conversion as configureWindow; for example, 54px at density 3 gives
        // 18px of spacing.
        int itemSpacingInPx = (int) (getResources().getDimension(R.dimen.margin_18dp) / getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(new SpacingItemDecoration(itemSpacingInPx));

        // The flag is true only when the fragment is not shown as a dialog, and this fragment
        // receives the question clicks.
        QuestionNavigatorAdapter adapter = new QuestionNavigatorAdapter(testModel, !getShowsDialog(), this);
        recyclerView.setAdapter(adapter);

    }

    private void setupIndicators() {
        View answerIndicator = rootView.findViewById(R.id.answer_indicator);

        View reviewIndicator = rootView.findViewById(R.id.review_indicator);

        View skipIndicator = rootView.findViewById(R.id.skip_indicator);

        // In dialog mode the legend reads answered, marked for review and skipped. The early
        // return keeps the solution legend below from being applied.
        if (getShowsDialog()) {
            int answerIndicatorColor = getResources().getColor(R.color.test_answer_indicator);
            int reviewIndicatorColor = getResources().getColor(R.color.test_review_indicator);

            String answerIndicatorString = getString(R.string.answer);
            String reviewIndicatorString = getString(R.string.mark_for_review);
            String skiptIndicatorString = getString(R.string.nav_skip);

            answerIndicator.findViewById(R.id.view_indicator).setBackgroundColor(answerIndicatorColor);
            reviewIndicator.findViewById(R.id.view_indicator).setBackgroundColor(reviewIndicatorColor);
            skipIndicator.findViewById(R.id.view_indicator).setBackgroundResource(R.drawable.skip_indicator_square_drawable);

            ((TextView) answerIndicator.findViewById(R.id.tv_indicator_text)).setText(answerIndicatorString);
            ((TextView) reviewIndicator.findViewById(R.id.tv_indicator_text)).setText(reviewIndicatorString);
            ((TextView) skipIndicator.findViewById(R.id.tv_indicator_text)).setText(skiptIndicatorString);
            return;
        }

        // Embedded mode reuses the same three indicator views for correct, incorrect and skipped.
        int correctIndicatorColor = getResources().getColor(R.color.test_correct_indicator);
        int incorrectIndicatorColor = getResources().getColor(R.color.test_incorrect_indicator);

        String correctString = getString(R.string.correct);
        String incorrectString = getString(R.string.incorrect);
        String skiptIndicatorString = getString(R.string.nav_skip);

        answerIndicator.findViewById(R.id.view_indicator).setBackgroundColor(correctIndicatorColor);
        reviewIndicator.findViewById(R.id.view_indicator).setBackgroundColor(incorrectIndicatorColor);
        skipIndicator.findViewById(R.id.view_indicator).setBackgroundResource(R.drawable.skip_indicator_square_drawable);

        ((TextView) answerIndicator.findViewById(R.id.tv_indicator_text)).setText(correctString);
        ((TextView) reviewIndicator.findViewById(R.id.tv_indicator_text)).setText(incorrectString);
        ((TextView) skipIndicator.findViewById(R.id.tv_indicator_text)).setText(skiptIndicatorString);

    }

    @Override
    public void onQuestionClick(int position) {
        // Dialog mode closes itself and moves the activity's question pager to the tapped
        // position. Embedded mode asks the activity to open the questions for this model at that
        // position.
        if (getShowsDialog()) {
            dismiss();
        }
        TestActivity activity = (TestActivity) getActivity();
        if (activity != null) {

            if (getShowsDialog()) {

                activity.setMcqPage(position);

            } else {
                activity.showMcq(testModel, true, position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click acts as back.
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }


    private void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage("Processing the test solution. This will take time");
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.cancel();
    }
}
