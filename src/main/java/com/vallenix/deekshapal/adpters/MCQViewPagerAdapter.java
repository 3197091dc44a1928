/*
 * Builds one page per question of a multiple-choice test. Each page shows the question image,
 * decrypted from its encrypted local file into the app's files directory by an asynchronous task.
 * In review mode a page shows the user's answers and the correct answers as coloured option
 * letters. Otherwise a flag overlay reflects the question's flagged state. Answer texts come from
 * two parallel boolean arrays on the question, mapped to the labels A to D.
 */
package com.vallenix.deekshapal.adpters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.cryptography.LRUCache;
import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;

import java.io.File;
import java.util.List;

import unnamed.AppUtils;
import unnamed.CryptoHelper;

public class MCQViewPagerAdapter extends PagerAdapter {

    private int pageIndex = 0;
    private Context context;
    private TestModel test;
    private LayoutInflater inflater;
    private boolean reviewMode;

    /**
     * Keyed by the decrypted file name, so pages for the same encrypted file share one entry.
     */
    LRUCache decryptedImagePaths = new LRUCache(15, 0.75f);


    public MCQViewPagerAdapter(Context context, TestModel test, boolean reviewMode){
        this.context = context;
        this.test = test;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.reviewMode = reviewMode;
    }

    @Override
    public int getCount() {
        // A null test or a null question list gives zero pages.
        List<QuestionModel> questions = test != null ? test.getQuestions() : null;
        return questions == null ? 0 : questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the inflated root view itself, so an identity check matches them.
        // The cast assumes the item layout's root is a RelativeLayout, and destroyItem assumes the
        // same.
        return view == (RelativeLayout) o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached on inflate because the pager adds the view itself just below.
        View itemView = inflater.inflate(R.layout.item_mcq_viewpager, container, false);
        QuestionModel question = test.getQuestions().get(position);
        if (reviewMode) {
            showAnswers(itemView, question);
        }
        else {
            View flagOverlay = itemView.findViewById(R.id.flag_overlay);
            if (question.isFlagged()) {
                flagOverlay.setVisibility(View.VISIBLE);
            } else {
                flagOverlay.setVisibility(View.GONE);
            }
            // The position tag lets code that holds only the overlay view find its question index.
            flagOverlay.setTag(position);
        }

        ImageView img = (ImageView) itemView.findViewById(R.id.imageView);
        File encryptedFile = new File(question.getLocalPath());
        // The decrypted copy keeps the encrypted file's name inside the app's private files
        // directory. For example, a local path ending in q12.png decrypts to filesDir/q12.png.
        File decryptedFile = new File(context.getFilesDir(), encryptedFile.getName());
        decryptedImagePaths.put(decryptedFile.getName(), decryptedFile.getAbsolutePath());
        // The task is handed the ImageView, so the image appears after the page has already been
        // returned to the pager.
        new CryptoHelper.DecryptImageTask(DeekshapalApplication.getAppContext(), encryptedFile.getAbsolutePath(), decryptedFile.getAbsolutePath(), img).execute();
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        ((ViewPager) container).removeView((RelativeLayout) o);
    }

    /**
     * Hides the answer indicator and shows the question's active duration, formatted by AppUtils,
     * inside the time_taken string.
     */
    public void showTimeTaken(View v, QuestionModel question){
        final View indicatorLayout = v.findViewById(R.id.layout_mcq_answer_indicator);
        indicatorLayout.setVisibility(View.GONE);

        final TextView timeTaken = (TextView) v.findViewById(R.id.tv_time_taken);
        timeTaken.setVisibility(View.VISIBLE);
        String duration = AppUtils.formatDuration(question.getActiveDuration());
        timeTaken.setText(String.format(context.getString(R.string.time_taken), duration));
    }

    private void showAnswers(View v, QuestionModel question) {
        final View indicatorLayout = v.findViewById(R.id.layout_mcq_answer_indicator);
        indicatorLayout.setVisibility(View.VISIBLE);

        TextView tvUserAnswer = (TextView) v.findViewById(R.id.tv_user_answer);
        TextView tvCorrectAnswer = (TextView) v.findViewById(R.id.tv_correct_answer);
        // Each call builds both texts from fresh labels. Index 0 holds the user's answer and index
        // 1 holds the correct answer.
        tvUserAnswer.setText(buildAnswerTexts(question)[0]);
        tvCorrectAnswer.setText(buildAnswerTexts(question)[1]);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    private SpannableStringBuilder[] buildAnswerTexts(QuestionModel question) {

        SpannableStringBuilder answerTexts[] = new SpannableStringBuilder[2];
        SpannableStringBuilder correctAnswerText = new SpannableStringBuilder();
        SpannableStringBuilder yourAnswerText = new SpannableStringBuilder();
        correctAnswerText.append(context.getString(R.string.correct_answer));
        yourAnswerText.append(context.getString(R.string.your_answer));

        SpannableString options[] = createOptionLabels();
        boolean correctAnswers[] = question.getCorrectAnswerFlags();
        boolean yourAnswers[] = question.getUserAnswers();

        // Loops over the correct-answer flags, so the user-answer array must be at least as long
        // and neither may exceed the four labels. Example: correct {F,T,F,F} and user {T,F,F,F}
        // give the correct text " B" in the correct colour and the user text " A" in the incorrect
        // colour.
        for (int i = 0; i < correctAnswers.length; i++) {
            if (correctAnswers[i]) {
                correctAnswerText.append(applyCorrectColor(i, options));
            }
            if (yourAnswers[i]) {
                yourAnswerText.append(applyColor(i, options, correctAnswers[i]));
            }
        }
        // An unanswered question drops any collected user options and shows "You skipped" instead.
        if (!question.hasAnswered()) {
            yourAnswerText.clear();
            yourAnswerText.append("You skipped");
        }
        answerTexts[0] = yourAnswerText;
        answerTexts[1] = correctAnswerText;
        return answerTexts;
    }

    private SpannableString[] createOptionLabels() {
        // Each label starts with a space that separates options when they are appended one after
        // another.
        SpannableString options[] = new SpannableString[4];
        options[0] = new SpannableString(" A");
        options[1] = new SpannableString(" B");
        options[2] = new SpannableString(" C");
        options[3] = new SpannableString(" D");
        return options;
    }

    public SpannableString applyCorrectColor(int index, SpannableString options[]) {
        SpannableString option = options[index];
        Resources res = context.getResources();
        int colorId = R.color.test_correct_indicator;
        // The span starts at index 1, so only the letter is coloured and the leading space stays
        // plain.
        option.setSpan(new ForegroundColorSpan(res.getColor(colorId)), 1, option.length(), 0);
        return option;
    }

    public SpannableString applyColor(int index, SpannableString options[], boolean isCorrect) {
        // A chosen option gets the correct colour when it is also a correct answer, and the
        // incorrect colour otherwise.
        int colorId = isCorrect ? R.color.test_correct_indicator : R.color.test_incorrect_indicator;
        SpannableString option = options[index];
        Resources res = context.getResources();
        option.setSpan(new ForegroundColorSpan(res.getColor(colorId)), 1, option.length(), 0);
        return option;
    }

}
