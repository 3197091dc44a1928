/*
 * Shows a small dialog at the bottom of the screen with one question's image and a single action
 * that adds or removes its bookmark. The question and its number arrive in the arguments Bundle
 * but are read only in onActivityCreated, after onCreateView has inflated the layout, because
 * showing them writes into the inflated views. A click posts to the add or delete bookmark URL. On
 * success the question's flag is flipped, saved through BookmarkModel and handed to the host
 * SynopsisActivity, and the dialog closes. A ProgressDialog covers the request and, while the
 * fragment is attached, is hidden on both outcomes.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.SynopsisActivity;
import com.vallenix.deekshapal.models.BookmarkModel;
import com.squareup.picasso.Picasso;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.CountedResponse;
import unnamed.DeviceUtils;
import unnamed.ResourceModel;

public class QBSubSectionMenuFragment extends DialogFragment implements View.OnClickListener {


    private static final String QUESTION_KEY = "course_subject_tag";
    private static final String QUESTION_ID_KEY = "question_id_tag";

    private OnQuestionActionListener listener;
    private ResourceModel question;
    private int questionId;
    private View rootView;
    private ProgressDialog progressDialog;

    /**
     * The question goes into the Bundle as a Parcelable and qno is stored under its own key.
     */
    public static QBSubSectionMenuFragment newInstance(ResourceModel question, int qno) {

        QBSubSectionMenuFragment menuFragment = new QBSubSectionMenuFragment();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION_KEY, question);
        args.putInt(QUESTION_ID_KEY, qno);
        menuFragment.setArguments(args);

        return menuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.qbDetails_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu_qblisiting, container, false);
        bindClickListeners();
        configureWindow();

        return rootView;
    }

    public void setListener(OnQuestionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Pins the dialog to the bottom centre, stretches it to full screen width with its height
     * fitted to the content, and lets a touch outside cancel it. getDialog() must be non-null
     * here, which holds while the fragment is shown as a dialog.
     */
    private void configureWindow() {

        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.qbmenu_DialogAnimation;
        readArguments(getArguments());

    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.lin_addbookmark_btn).setOnClickListener(this);
    }

    /**
     * Without the question key nothing is displayed and question stays null, so a bookmark click
     * does nothing.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null && arguments.containsKey(QUESTION_KEY)) {
            question = (ResourceModel) arguments.getParcelable(QUESTION_KEY);
            questionId = arguments.getInt(QUESTION_ID_KEY);
            showQuestion(question);
        }
    }

    private void showQuestion(ResourceModel question) {
        if (question != null) {
            updateBookmarkView(this.question.isFavourited());
            // The image is loaded only for a non-empty URL; otherwise the view keeps its layout
            // default.
            if (question.getQuestionImageUrl() != null && !question.getQuestionImageUrl().isEmpty()) {
                Picasso.with(DeekshapalApplication.getAppContext()).load(question.getQuestionImageUrl()).into((ImageView) rootView.findViewById(R.id.img_question));
            }
        }
    }

    /**
     * The label and icon describe what a click will do: remove when the question is bookmarked,
     * add otherwise.
     */
    private void updateBookmarkView(boolean bookmarked) {
        if (bookmarked) {
            ((TextView) rootView.findViewById(R.id.tv_bookmark_text)).setText(R.string.remove_bookmark_text);
            ((ImageView) rootView.findViewById(R.id.img_fav_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chapter_bookmark_p));
        } else {
            ((TextView) rootView.findViewById(R.id.tv_bookmark_text)).setText(R.string.add_bookmark_text);
            ((ImageView) rootView.findViewById(R.id.img_fav_icon)).setImageDrawable(getResources().getDrawable(R.drawable.qbdetails_chapter_bookmark));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lin_addbookmark_btn:
                onBookmarkClicked();
                break;
        }

    }

    /**
     * The requested state is the opposite of the current flag; for example, an unbookmarked
     * question sends the add request.
     */
    private void onBookmarkClicked() {
        if (question != null) {
            final boolean bookmarked = !question.isFavourited();
            toggleBookmark(bookmarked, question.getChapterId(), question.getChapterSectionId(), question.getItemId(),question.getSubjectId());
        }
    }

    private void toggleBookmark(final boolean bookmark,int chapterId, int sectionId, int itemId,int subjectId) {
        showProgress("Loading...");
        ApiRequest req = new ApiRequest();
        Map<String, String> extras = new HashMap<>();
        extras.put("course_id", "" + DeviceUtils.getCourseId(getActivity()));
        extras.put("subject_id", "" + subjectId);
        req.setParams(extras);
        req.setMethod(Request.Method.POST);
        req.setApiVersion(3);

        if (bookmark) {
            req.setUrl(ApiUrls.resourceBookmarkUrl(chapterId,sectionId,itemId));
        } else {
            req.setUrl(ApiUrls.resourceBookmarkDeleteUrl(chapterId,sectionId,itemId));
        }
        // onBookmarkResponse casts the response back to CountedResponse, so the object set here
        // must stay of that type.
        CountedResponse body = new CountedResponse();
        req.setResponse(body);
        req.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onBookmarkResponse(request);
            }
        });
        new ApiClient().execute(req);

    }

    private void onBookmarkResponse(ApiRequest request) {
        // Once the fragment is detached nothing runs, and that includes hiding the progress
        // dialog.
        if (isAdded()) {
            if (request.getStatus() == 0) {
                handleBookmarkResult((CountedResponse) request.getResponse()) ;
            } else {
                String type = request.getMessage();
                ApiResponse response = request.getResponse();
                // The toast text is the errorMessage entry of the error details, shown after
                // handleErrorCode receives the error code.
                if (response != null && response.getError() != null) {
                    String errorMessage = "" + response.getError().getDetails().get("errorMessage");
                    DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                    AppUtils.showToast(getActivity(), errorMessage);
                }
            }
            hideProgress();
        }
    }

    /**
     * The toast depends on data, but the flag update runs even when the response carries no data.
     * The new value is recomputed from the question, so it matches the requested one unless the
     * flag changed during the request. Because the dialog is dismissed straight after, the
     * bookmark view is not redrawn, and the cast requires the host to be a SynopsisActivity.
     */
    private void handleBookmarkResult(CountedResponse response) {
        if (response.getData() != null) {
            AppUtils.showToast(getActivity(), "" + response.getData().getMessage());
        }
        final boolean bookmarked = !question.isFavourited();
        BookmarkModel.saveOrDelete(bookmarked, question.getSubjectId(), question.getChapterId(), question.getChapterSectionId(), question.getItemId());
        question.setFavourited(bookmarked);
        //notifying synopsis activity
        ((SynopsisActivity) getActivity()).dispatchResponse(question);
        dismiss();
    }

    private void showProgress(String message) {
        // The dialog is created once on first use and reused for later requests; each call sets
        // the message anew.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public interface OnQuestionActionListener {
        void onQuestionAction(ResourceModel question, int questionId);
    }


}
