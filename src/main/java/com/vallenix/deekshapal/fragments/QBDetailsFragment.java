/*
 * Shows one ResourceModel, chosen by index mPosition from a list passed in the arguments, either
 * as a full-screen themed dialog or as a small untitled one. Once the activity exists, it requests
 * that resource's details and stores the non-empty additional answer images on the chosen element.
 * It then rebinds QuestionDetailsAdapter from that element. The bookmark button posts to an add or
 * delete URL chosen by the current favourite flag. On success the local BookmarkModel, the flag,
 * the adapter, QuestionBankActivity and the icon are updated in turn. The video button opens
 * VideoPlayerActivity when a network is available.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.QuestionBankActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.VideoPlayerActivity;
import com.vallenix.deekshapal.models.BookmarkModel;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.AnswerImage;
import unnamed.CountedResponse;
import unnamed.QuestionDetailsAdapter;
import unnamed.ResourceModel;
import unnamed.VolleySingleton;

public class QBDetailsFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys shared by both factories and readArguments.
     */
    private static final String ARG_RESOURCE_MODELS = "resource_model_tag";
    private static final String ARG_DIALOG_TYPE = "qb_dialog_type_tag";
    private static final String ARG_M_POSITION = "qb_m_position";
    private static final String ARG_N_POSITION = "qb_n_position";

    private View rootView;
    private ProgressDialog progressDialog;

    /**
     * Only the element at mPosition is read or changed. Its favourite flag and additional images
     * are updated in place.
     */
    private List<ResourceModel> resourceModels;
    private QuestionDetailsAdapter questionAdapter;

    /**
     * Question number of the element at mPosition, read once in readArguments and shown as "Q."
     * plus the number.
     */
    private int resourceNumber;
    private boolean isFullScreen;
    /**
     * Index into resourceModels. The adapter is given mPosition+1 as the displayed number, so
     * index 4 shows as 5.
     */
    private int mPosition;
    /**
     * Filled only by newInstanceWithN. With newInstance the key is absent and getInt returns 0.
     */
    private int nPosition;

    /**
     * The list is cast to ArrayList, so callers must pass one or a ClassCastException follows.
     */
    public static QBDetailsFragment newInstance(List<ResourceModel> resourceModels, boolean isFullscreen, int mPosition) {
        QBDetailsFragment fragment = new QBDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_RESOURCE_MODELS, (ArrayList<ResourceModel>) resourceModels);
        args.putBoolean(ARG_DIALOG_TYPE, isFullscreen);
        args.putInt(ARG_M_POSITION, mPosition);

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as newInstance, but also stores nPosition, and is typed as DialogFragment.
     */
    public static DialogFragment newInstanceWithN(List<ResourceModel> resourceModels, boolean isFullscreen, int mPosition, int nPosition) {
        QBDetailsFragment fragment = new QBDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_RESOURCE_MODELS, (ArrayList<ResourceModel>) resourceModels);
        args.putBoolean(ARG_DIALOG_TYPE, isFullscreen);
        args.putInt(ARG_M_POSITION, mPosition);
        args.putInt(ARG_N_POSITION, nPosition);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read before setStyle because isFullScreen picks the style, and the style
        // has to be set before the dialog is created.
        readArguments(getArguments());

        if (isFullScreen) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyMaterialTheme);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isFullScreen) {
            // The full-screen layout goes with the theme set in onCreate, so the window is left as
            // is.
            rootView = inflater.inflate(R.layout.fragment_questionbank_details_fullscreen, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_questionbank_details, container, false);
            // Done here because requestFeature must precede the content, which DialogFragment sets
            // on the dialog after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // setupViews indexes resourceModels without a null check, so the arguments must have
        // supplied the list.
        setupViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews() {
        rootView.findViewById(R.id.img_video_btn).setOnClickListener(this);
        rootView.findViewById(R.id.img_favouite_btn).setOnClickListener(this);

        // Only a favourited element changes the icon; otherwise the layout's drawable stays.
        if (resourceModels.get(mPosition).isFavourited()) {
            updateBookmarkIcon(resourceModels.get(mPosition).isFavourited());
        }

        if (isFullScreen) {
            // The toolbar gets its title and close action, then is hidden.
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar_QBdetails);
            setupToolbar(toolbar);
            rootView.findViewById(R.id.tool_bar_QBdetails).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request starts before setupRecycler. updateAdapter does nothing while
        // questionAdapter is still null.
        if (resourceModels != null) {
            loadResources(resourceModels.get(mPosition).getChapterId(), resourceModels.get(mPosition).getChapterSectionId(), resourceModels.get(mPosition).getItemId());
            setupRecycler();
        }

    }

    /**
     * Without the list key nothing is read and all fields keep their defaults. mPosition must be a
     * valid index into the list, or get throws IndexOutOfBoundsException.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null && arguments.containsKey(ARG_RESOURCE_MODELS)) {
            resourceModels = arguments.getParcelableArrayList(ARG_RESOURCE_MODELS);
            isFullScreen = arguments.getBoolean(ARG_DIALOG_TYPE);
            mPosition = arguments.getInt(ARG_M_POSITION);
            nPosition = arguments.getInt(ARG_N_POSITION);

            if (resourceModels != null) {
                resourceNumber = resourceModels.get(mPosition).getQuestionNo();
            }
        }
    }

    /**
     * Left-aligns the centre title, shows the chapter name, hides the notification area and makes
     * the navigation icon dismiss the dialog.
     */
    private void setupToolbar(Toolbar toolbar) {
        TextView textviewTitle = (TextView) toolbar.findViewById(R.id.tv_center_title);

        textviewTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textviewTitle.setVisibility(View.VISIBLE);

        if (resourceModels != null) {
            textviewTitle.setText(resourceModels.get(mPosition).getChapterName());
        }

        // Notification icon should be hidden
        toolbar.findViewById(R.id.rel_notifications_container).setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.header_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Without a network, a message is shown. With one, a null or empty media URL does nothing.
     */
    private void playVideo() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String videoUrl = getVideoUrl();

            if (videoUrl != null && !videoUrl.isEmpty()) {
                Intent intent = VideoPlayerActivity.createIntent(getActivity(), videoUrl);
                startActivity(intent);
            }

        } else {
            AppUtils.showNoNetworkMessage(getActivity());
        }
    }

    private String getVideoUrl() {
        return resourceModels.get(mPosition).getResourceMedia();
    }

    /**
     * The video button is shown only when the element has non-empty resource media, matching the
     * check in playVideo.
     */
    private void setupRecycler() {
        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.recycler_qbdetails);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setItemAnimator(new DefaultItemAnimator());

        questionAdapter = new QuestionDetailsAdapter(getActivity());
        questionAdapter.setQuestion(resourceModels.get(mPosition), mPosition+1, isFullScreen);

        recycler.setAdapter(questionAdapter);

        if (resourceModels.get(mPosition).getResourceMedia() != null && !resourceModels.get(mPosition).getResourceMedia().isEmpty()) {
            rootView.findViewById(R.id.img_video_btn).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.img_video_btn).setVisibility(View.GONE);
        }

    }

    /**
     * Loads the question and answer images through Picasso, only for non-empty URLs, using the
     * application context. It labels the item as "Q." plus resourceNumber, e.g. Q.12 for question
     * 12. The video button and favourite icon follow the same element.
     */
    private void bindResource() {
        if (resourceModels != null) {

            if (resourceModels.get(mPosition).getQuestionImageUrl() != null && !resourceModels.get(mPosition).getQuestionImageUrl().isEmpty()) {
                Picasso.with(DeekshapalApplication.getAppContext())
                        .load("" + resourceModels.get(mPosition).getQuestionImageUrl())
                        .into(((ImageView) rootView.findViewById(R.id.img_question)));
            }
            if (resourceModels.get(mPosition).getAnswerImageUrl() != null && !resourceModels.get(mPosition).getAnswerImageUrl().isEmpty()) {
                Picasso.with(DeekshapalApplication.getAppContext())
                        .load("" + resourceModels.get(mPosition).getAnswerImageUrl())
                        .into(((ImageView) rootView.findViewById(R.id.img_answers)));
            }

            ((TextView) rootView.findViewById(R.id.tv_resource_no)).setText("Q." + resourceNumber);

            if (resourceModels.get(mPosition).getResourceMedia() != null && !resourceModels.get(mPosition).getResourceMedia().isEmpty()) {
                rootView.findViewById(R.id.img_video_btn).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.img_video_btn).setVisibility(View.GONE);
            }

            updateFavIcon(resourceModels.get(mPosition).isFavourited());
        }
    }

    /**
     * img_fav_icon is a separate view from the bookmark button whose drawable updateBookmarkIcon
     * sets.
     */
    private void updateFavIcon(boolean isFav) {
        if (isFav) {
            rootView.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.img_fav_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Requests the image through the shared Volley ImageLoader. On error, progress is hidden if
     * the fragment is still added.
     */
    private void preloadImage(String imageUrl) {
        VolleySingleton.getInstance(DeekshapalApplication.getAppContext()).getImageLoader()
                .get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                        if (isAdded()) {
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isAdded()) {
                            hideProgress();
                        }
                    }
                });
    }

    /**
     * The bookmark click asks for the opposite of the current flag, using the ids of the element
     * at mPosition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_favouite_btn:
                toggleBookmark(!resourceModels.get(mPosition).isFavourited()
                        , resourceModels.get(mPosition).getChapterId()
                        , resourceModels.get(mPosition).getChapterSectionId()
                        , resourceModels.get(mPosition).getItemId()
                        , resourceModels.get(mPosition).getSubjectId()
                );
                break;
            case R.id.img_video_btn:
                playVideo();
                break;
        }
    }

    private void showProgress(String message) {
        if (rootView != null) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (rootView != null) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
        }
    }

    /**
     * Posts course_id and subject_id as parameters, while the chapter, section and item ids go
     * into the URL. true picks the bookmark URL and false the delete URL. Progress stays shown
     * until onBookmarkResponse hides it.
     */
    private void toggleBookmark(boolean toBookmark, int chapterId, int sectionId, int itemId, int subjectId) {
        showProgress("Loading...");

        ApiRequest apiRequest = new ApiRequest();
        String urlToHit;

        Map<String, String> paramMap = new HashMap<>();
        // course_id comes from DeviceUtils.getCourseId, not from the resource model.
        paramMap.put("course_id", "" + DeviceUtils.getCourseId(getActivity()));
        paramMap.put("subject_id", "" + subjectId);

        apiRequest.setParams(paramMap);
        apiRequest.setMethod(Request.Method.POST);
        apiRequest.setApiVersion(3);

        if (toBookmark) {
            urlToHit = ApiUrls.resourceBookmarkUrl(chapterId, sectionId, itemId);
        } else {
            urlToHit = ApiUrls.resourceBookmarkDeleteUrl(chapterId, sectionId, itemId);
        }

        apiRequest.setUrl(urlToHit);
        // The response is preset to a CountedResponse, which onBookmarkResponse casts back.
        apiRequest.setResponse(new CountedResponse());

        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                onBookmarkResponse(apiRequest);
            }
        });

        new ApiClient().execute(apiRequest);
    }

    /**
     * Status 0 is success. The new state is recomputed by negating the current flag, which has not
     * changed since the click. For example, a flag of false sent the add request, so toBookmark is
     * true and the element is saved, marked and shown with the filled bookmark icon. On failure, a
     * toast appears only when the response carries an error object.
     */
    private void onBookmarkResponse(ApiRequest apiRequest) {
        if (isAdded()) {
            if (apiRequest.getStatus() == 0) {

                CountedResponse response = (CountedResponse) apiRequest.getResponse();

                boolean toBookmark = !resourceModels.get(mPosition).isFavourited();
                // Save or delete the bookmark in the local db
                BookmarkModel.saveOrDelete(toBookmark
                        , resourceModels.get(mPosition).getSubjectId()
                        , resourceModels.get(mPosition).getChapterId()
                        , resourceModels.get(mPosition).getChapterSectionId()
                        , resourceModels.get(mPosition).getItemId());

                // The flag is flipped before the adapter, activity and icon are updated, so each
                // of them sees the new state.
                resourceModels.get(mPosition).setFavourited(toBookmark);
                updateAdapter(resourceModels.get(mPosition));

                onResourceSelected(resourceModels.get(mPosition));

                showBookmarkResult(response);
            } else {
                String errorMessage = "" + apiRequest.getMessage();

                ApiResponse response = apiRequest.getResponse();
                if (response != null) {

                    if (response.getError() != null) {
                        errorMessage = "" + response.getError().getDetails().get("errorMessage");
                        DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());

                        AppUtils.showToast(getActivity(), errorMessage);
                    }
                }
            }
            hideProgress();
        }
    }

    /**
     * The host must be a QuestionBankActivity, or the cast throws.
     */
    private void onResourceSelected(ResourceModel resourceModel) {
        ((QuestionBankActivity) getActivity()).updateFragments(resourceModel);
    }

    /**
     * The toast and icon update happen only when the response has data.
     */
    private void showBookmarkResult(CountedResponse response) {
        if (response.getData() != null) {
            AppUtils.showToast(getActivity(), response.getData().getMessage());
            updateBookmarkIcon(resourceModels.get(mPosition).isFavourited());
        }
    }

    /**
     * Filled bookmark drawable when favourited, plain one otherwise.
     */
    private void updateBookmarkIcon(boolean isFavourited) {
        if (isFavourited) {
            ((ImageView) rootView.findViewById(R.id.img_favouite_btn)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chapter_bookmark_p));
        } else {
            ((ImageView) rootView.findViewById(R.id.img_favouite_btn)).setImageDrawable(getResources().getDrawable(R.drawable.qbdetails_chapter_bookmark));
        }
    }

    /**
     * Fetches the chosen resource's details with the chapter, section and item ids in the URL.
     * Progress stays shown until onResourcesLoaded hides it.
     */
    private void loadResources(final int chapterId, final int sectionId, final int itemId) {
        showProgress("Loading...");

        ApiRequest apiRequest = new ApiRequest();

        List<ApiUrls.QueryParam> queryParams = new ArrayList<>();
        // The image type query parameter comes from DeviceUtils.getQuestionImageType, read at request
        // time.
        queryParams.add(new ApiUrls.QueryParam("type", DeviceUtils.getQuestionImageType(getActivity())));

        apiRequest.setUrl(ApiUrls.resourcesUrl(chapterId, sectionId, itemId, queryParams));
        apiRequest.setMethod(Request.Method.GET);
        // Preset response type, cast back in onResourcesLoaded.
        apiRequest.setResponse(new ResourceModel());
        apiRequest.setApiVersion(3);

        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                onResourcesLoaded(apiRequest);
            }
        });

        new ApiClient().execute(apiRequest);
    }

    private void onResourcesLoaded(ApiRequest apiRequest) {
        // Ignored once detached, so no view or activity access happens after dismissal.
        if (isAdded()) {
            if (apiRequest.getStatus() == 0) {
                // On success, the fetched answer images go onto resourceModels.get(mPosition), which
                // the adapter is re-bound from.
                resourceModels.get(mPosition).setAdditionalImages(getNonEmptyItems((ResourceModel) apiRequest.getResponse()));
                updateAdapter((ResourceModel) apiRequest.getResponse());
            } else {
                String errorMessage = apiRequest.getMessage();

                ApiResponse response = apiRequest.getResponse();
                if (response != null) {

                    // On failure, the server error code is passed to DeviceUtils.handleErrorCode, but
                    // no message is shown.
                    if (response.getError() != null) {
                        errorMessage = "" + response.getError().getDetails().get("errorMessage");
                        DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                    }
                }
            }
            hideProgress();
        }
    }

    /**
     * Rebinds from the element at mPosition with display number mPosition+1. It does nothing
     * before setupRecycler creates the adapter.
     */
    private void updateAdapter(ResourceModel resourceModel) {
        if (questionAdapter != null) {
            questionAdapter.setQuestion(resourceModels.get(mPosition), mPosition+1, isFullScreen);
        }
    }

    /**
     * Returns null, not an empty list, when the response is null or has no additional images.
     * Otherwise it returns a new list of the entries with a non-empty answer image URL, which may
     * itself be empty. For example, three images where one has an empty URL and one a null URL
     * leave one.
     */
    private List<AnswerImage> getNonEmptyItems(ResourceModel resourceModel) {
        List<AnswerImage> answerImages = null;
        if(resourceModel != null && resourceModel.getAdditionalImages() != null && resourceModel.getAdditionalImages().size() > 0) {
            answerImages = new ArrayList<>();
            for(int imageCount = 0; imageCount < resourceModel.getAdditionalImages().size(); imageCount++) {
                if (resourceModel.getAdditionalImages().get(imageCount).getAnswerImageUrl() != null && !resourceModel.getAdditionalImages().get(imageCount).getAnswerImageUrl().isEmpty()) {
                    answerImages.add(resourceModel.getAdditionalImages().get(imageCount));
                }
            }
        }

        return answerImages;
    }
}
