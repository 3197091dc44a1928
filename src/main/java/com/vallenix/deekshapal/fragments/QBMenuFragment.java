/*
 * Shows a bottom-anchored dialog for one question, with its image and a bookmark toggle. The
 * question comes from the arguments and fills the view in onActivityCreated. Tapping the bookmark
 * button posts an add or remove request for the opposite of the question's current state. On
 * success the local bookmark store is updated, the question's flag is flipped,
 * QuestionBankActivity is told through updateFragments, and the dialog closes. On failure the
 * error code is handled and the server's message is shown as a toast.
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
import com.vallenix.deekshapal.QuestionBankActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.models.BookmarkModel;
import com.squareup.picasso.Picasso;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ApiResponse;
import unnamed.CountedResponse;
import unnamed.MaxHeightTransformation;
import unnamed.ResourceModel;
import unnamed.ApiRequest;

public class QBMenuFragment extends DialogFragment implements View.OnClickListener {

    private static final String questionKey = "course_subject_tag";
    private static final String questionIdKey = "question_id_tag";
    private ProgressDialog progressDialog;

    public interface BookmarkListener {
        void onQuestionChanged(ResourceModel question, int position);
    }

    private ResourceModel question;
    private int questionId;
    private View rootView;

    private BookmarkListener listener;

    /**
     * The question travels as a Parcelable, with questionId stored beside it.
     */
    public static QBMenuFragment newInstance(ResourceModel question, int questionId) {
        QBMenuFragment fragment = new QBMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(questionKey, question);
        bundle.putInt(questionIdKey, questionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.qbDetails_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu_qblisiting, container, false);
        setupClickListeners();
        setupWindow();
        return rootView;
    }

    public void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    private void setupWindow() {
        // Pins the dialog to the bottom edge at full width and content height, and lets a touch
        // outside dismiss it.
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
        loadArguments(getArguments());
    }


    private void setupClickListeners() {
        rootView.findViewById(R.id.lin_addbookmark_btn).setOnClickListener(this);
    }

    private void loadArguments(Bundle arguments) {
        // Without arguments or a question, the view keeps its inflated defaults and toggleBookmark
        // does nothing.
        if (null != arguments && arguments.containsKey(questionKey)) {
            question = arguments.getParcelable(questionKey);
            questionId = arguments.getInt(questionIdKey);
            if (null != question) {
                showQuestion(question);
            }
        }
    }

    private void showQuestion(ResourceModel question) {
        if (null != question) {

            // Reads the field, which loadArguments set to this same object.
            updateBookmarkView(this.question.isFavourited());
            // The image is loaded only for a non-empty URL; otherwise the image view stays as
            // inflated.
            if (question.getQuestionImageUrl() != null && !question.getQuestionImageUrl().isEmpty()) {
                Picasso.with(DeekshapalApplication.getAppContext())
                        .load(question.getQuestionImageUrl())
                        .transform(new MaxHeightTransformation(2048, 2048))
                        .into((ImageView) rootView.findViewById(R.id.img_question));
            }


        }
    }

    private void updateBookmarkView(boolean isFavourite) {
        // The label offers the opposite action, so a bookmarked question shows the remove text and
        // the filled icon.
        if (isFavourite) {
            ((TextView) rootView.findViewById(R.id.tv_bookmark_text)).setText(R.string.remove_bookmark_text);
            ((ImageView) rootView.findViewById(R.id.img_fav_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chapter_bookmark_p));
        } else {
            ((TextView) rootView.findViewById(R.id.tv_bookmark_text)).setText(R.string.add_bookmark_text);
            ((ImageView) rootView.findViewById(R.id.img_fav_icon)).setImageDrawable(getResources()
                    .getDrawable(R.drawable.qbdetails_chapter_bookmark));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lin_addbookmark_btn:
                toggleBookmark();
                break;
            default:
        }
    }


    private void toggleBookmark() {
        if (null == question) return;
        // Requests the inverse state. A bookmarked question, for example, sends false and takes
        // the delete URL.
        sendBookmarkRequest(!question.isFavourited(),
                question.getChapterId(), question.getChapterSectionId(), question.getItemId(), question.getSubjectId());
    }


    private void sendBookmarkRequest(boolean isFavourite, int chapterId, int chapterSectionId, int itemId, int subjectId) {
        showProgress("Loading...");
        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> extra = new HashMap<>();
        // Course and subject ids travel as POST parameters, while chapter, section and item ids go
        // into the URL.
        extra.put("course_id", "" + DeviceUtils.getCourseId(getActivity()));
        extra.put("subject_id", "" + subjectId);
        apiRequest.setParams(extra);
        apiRequest.setMethod(Request.Method.POST);
        apiRequest.setApiVersion(3);
        if (isFavourite)
            apiRequest.setUrl(ApiUrls.resourceBookmarkUrl(chapterId, chapterSectionId, itemId));
        else
            apiRequest.setUrl(ApiUrls.resourceBookmarkDeleteUrl(chapterId, chapterSectionId, itemId));
        apiRequest.setResponse(new CountedResponse());
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleResponse(response);
            }
        });

        new ApiClient().execute(apiRequest);
    }

    private void handleResponse(ApiRequest apiRequest) {
        // Ignores responses that arrive after the dialog is detached, when getActivity() returns
        // null.
        if (!isAdded()) {
            return;
        }

        if (apiRequest.getStatus() == 0) {
            onBookmarkSuccess((CountedResponse) apiRequest.getResponse());
        } else {
            String resourceType = apiRequest.getMessage();
            ApiResponse baseResponse = apiRequest.getResponse();

            if (null != baseResponse && null != baseResponse.getError()) {
                String errorMessage = "" + baseResponse.getError().getDetails().get("errorMessage");

                DeviceUtils.handleErrorCode(getActivity(), baseResponse.getError().getCode());
                AppUtils.showToast(getActivity(), errorMessage);
            }
        }
        // Runs on success and on failure, even after onBookmarkSuccess has dismissed this dialog.
        // The progress dialog is separate and is closed here.
        hideProgress();
    }

    private void onBookmarkSuccess(CountedResponse response) {
        if (response.getData() != null) {
            AppUtils.showToast(getActivity(), "" + response.getData().getMessage());
        }
        // The flag is flipped only below, after success, so toBookmark equals the state the
        // request asked for.
        boolean toBookmark = !question.isFavourited();
        BookmarkModel.saveOrDelete(toBookmark, question.getSubjectId(), question.getChapterId(), question.getChapterSectionId(), question.getItemId());
        question.setFavourited(toBookmark);
        ((QuestionBankActivity) getActivity()).updateFragments(question);
        dismiss();
    }


    private void showProgress(String msg) {
        // One ProgressDialog is created lazily and reused for later requests.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }
}
