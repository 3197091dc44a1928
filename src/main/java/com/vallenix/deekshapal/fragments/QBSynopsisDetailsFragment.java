/*
 * Shows one question-bank item in a dialog. A flag packed with the item into the fragment
 * arguments chooses between a full-screen themed layout with a close toolbar and a compact layout.
 * Once the activity exists, the item's details are requested from the server and a list is built.
 * Its adapter receives the held item after the response's additional images have been filtered
 * down to those with a URL. A bookmark response flips the item's favourite flag, saves it locally,
 * refreshes the list and hands the model to the host SynopsisActivity. One lazily created progress
 * dialog is shown before each request and hidden in the response handlers while the fragment is
 * still added.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.SynopsisActivity;
import com.vallenix.deekshapal.VideoPlayerActivity;
import com.vallenix.deekshapal.models.BookmarkModel;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AnswerImage;
import unnamed.AppUtils;
import unnamed.CountedResponse;
import unnamed.DeviceUtils;
import unnamed.QuestionDetailsAdapter;
import unnamed.ResourceModel;
import unnamed.VolleySingleton;

public class QBSynopsisDetailsFragment extends DialogFragment {
    /**
     * Bundle keys for the item and the full-screen flag; newInstance writes them and readArguments
     * reads them back, so both must use these same constants.
     */
    private static final String resourceModelKey = "resource_model_tag";
    private static final String dialogTypeKey = "qb_dialog_type_tag";
    /**
     * The item being shown. After a details load its additional images are replaced in place, and
     * a successful bookmark response flips its favourite flag, so every view of it sees these
     * changes.
     */
    private ResourceModel resourceModel;
    private boolean fullScreen;
    private View rootView;
    private QuestionDetailsAdapter resourceAdapter;
    private ProgressDialog progressDialog;
    /**
     * Copied from the item once, when arguments are read. It feeds the "Q." label and the adapter,
     * and is not refreshed when the model changes later.
     */
    private int questionNumber;

    /**
     * Stores the item and layout mode as arguments rather than in fields, so both can be read back
     * by onCreate when the system recreates the fragment.
     */
    public static DialogFragment newInstance(ResourceModel resourceModel, boolean fullScreen) {
        QBSynopsisDetailsFragment fragment = new QBSynopsisDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(resourceModelKey, resourceModel);
        bundle.putBoolean(dialogTypeKey, fullScreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before setStyle so the full-screen flag is known. The style has to be
        // set in onCreate, before the dialog is built, for the theme to apply.
        readArguments(getArguments());
        if(fullScreen){
            setStyle(DialogFragment.STYLE_NORMAL,R.style.MyMaterialTheme);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed before any layout is inflated, because a window feature can
        // only be requested before the window's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only in full-screen mode does initToolbar go on to look up and set up a toolbar; the
        // compact layout gets no toolbar handling.
        if(fullScreen){
            rootView = inflater.inflate(R.layout.fragment_questionbank_details_fullscreen, container, false);
        }else {
            rootView = inflater.inflate(R.layout.fragment_questionbank_details, container, false);
        }
        initToolbar();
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

    private void initToolbar() {
        if(fullScreen){
            setupToolbar((Toolbar) rootView.findViewById(R.id.tool_bar_QBdetails));
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is loaded or built when no item came in the arguments. The request starts before
        // setupRecycler runs, and updateResourceItems skips the adapter while it is null. So the
        // list receives the item only if the response arrives after the recycler exists.
        if (resourceModel != null) {
            loadResourceItems(resourceModel.getChapterId(), resourceModel.getChapterSectionId()
                             , resourceModel.getItemId());
            setupRecycler();
        }
    }

    private void readArguments(Bundle arguments) {
        // Without the item key, fullScreen keeps its default of false and resourceModel stays
        // null. That later skips both the details load and the toolbar title.
        if (arguments != null && arguments.containsKey(resourceModelKey)) {
            resourceModel = arguments.getParcelable(resourceModelKey);
            fullScreen = arguments.getBoolean(dialogTypeKey);
            if (resourceModel != null) {
                questionNumber = resourceModel.getQuestionNo();
            }
        }
    }

    /**
     * Titles the toolbar with the chapter name, left-aligned and vertically centred. It hides the
     * notifications area and turns the navigation icon into a close button that dismisses the
     * dialog.
     */
    private void setupToolbar(Toolbar toolbar) {
        TextView tvCenterTitle = (TextView) toolbar.findViewById(R.id.tv_center_title);
        tvCenterTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvCenterTitle.setVisibility(View.VISIBLE);
        if (resourceModel != null) {
            tvCenterTitle.setText(resourceModel.getChapterName());
        }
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
     * Starts the player only when the network is available and the media value is non-empty. With
     * no network it shows the no-network message and starts nothing.
     */
    private void openVideo() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String videoId = getVideoUrl();
            if (videoId != null && !videoId.isEmpty())
                startActivity(VideoPlayerActivity.createIntent(getActivity(), videoId));
        } else {
            AppUtils.showNoNetworkMessage(getActivity());
        }
    }

    private String getVideoUrl() {
        // Reads the media value straight from the held item, so resourceModel must be non-null
        // when this is called.
        return resourceModel.getResourceMedia();
    }

    /**
     * Must run after onCreateView, because it looks views up in rootView, and only with a non-null
     * item. The adapter starts empty and is filled by updateResourceItems. The video button is
     * shown only when the item has a non-empty media value.
     */
    private void setupRecycler() {
        RecyclerView qbRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_qbdetails);
        qbRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        qbRecycler.setItemAnimator(new DefaultItemAnimator());
        resourceAdapter = new QuestionDetailsAdapter(getActivity());
        qbRecycler.setAdapter(resourceAdapter);
        if (resourceModel.getResourceMedia() != null && !resourceModel.getResourceMedia().isEmpty())
            rootView.findViewById(R.id.img_video_btn).setVisibility(View.VISIBLE);
        else {
            rootView.findViewById(R.id.img_video_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the question and answer images only when their URLs are non-empty, using the
     * application context. It labels the item, for example "Q.7" when questionNumber is 7, then
     * sets the video and favourite icons from the model.
     */
    private void populateDetails() {
        if (resourceModel != null) {
            if (resourceModel.getQuestionImageUrl() != null && !resourceModel.getQuestionImageUrl().isEmpty()) {
                Picasso.with(DeekshapalApplication.getAppContext())
                        .load("" + resourceModel.getQuestionImageUrl()).into((ImageView) rootView.findViewById(R.id.img_question));
            }
            if (resourceModel.getAnswerImageUrl() != null && !resourceModel.getAnswerImageUrl().isEmpty()) {
                Picasso.with(DeekshapalApplication.getAppContext())
                        .load("" + resourceModel.getAnswerImageUrl()).into((ImageView) rootView.findViewById(R.id.img_answers));
            }
            ((TextView) rootView.findViewById(R.id.tv_resource_no)).setText("Q." + questionNumber);
            if (resourceModel.getResourceMedia() != null && !resourceModel.getResourceMedia().isEmpty())
                rootView.findViewById(R.id.img_video_btn).setVisibility(View.VISIBLE);
            else {
                rootView.findViewById(R.id.img_video_btn).setVisibility(View.GONE);
            }
            setFavIcon(resourceModel.isFavourited());
        }
    }

    private void setFavIcon(boolean isFavourited) {
        // The favourite icon is visible only for a favourited item; otherwise GONE removes it from
        // the layout entirely.
        if (isFavourited) {
            rootView.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.img_fav_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the URL through the shared Volley image loader. The success callback does nothing. A
     * failure hides the progress dialog, but only while the fragment is still attached.
     */
    private void preloadImage(String url) {
        VolleySingleton.getInstance(DeekshapalApplication.getAppContext())
                .getImageLoader()
                .get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (isAdded()) {
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            hideProgress();
                        }
                    }
                });
    }

    private void showProgress(String msg) {
        // Keeps one progress dialog per fragment, created on first use and then reused with a new
        // message, so repeated calls do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing when no dialog has been created yet, so it can be called from any response
        // handler.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Posts a bookmark change: true selects the add URL and false the delete URL, and the course
     * and subject ids go as request parameters. The progress dialog opened here is closed by
     * onBookmarkResponse.
     */
    private void sendBookmarkRequest(boolean bookmarked, int chapterId, int sectionId, int resId, int subjectId) {
        showProgress("Loading...");
        ApiRequest apiRequest = new ApiRequest();
        String url = null;
        Map<String, String> extras = new HashMap<>();
        extras.put("course_id", "" + DeviceUtils.getCourseId(getActivity()));
        extras.put("subject_id", "" + subjectId);
        apiRequest.setParams(extras);

        apiRequest.setMethod(Request.Method.POST);
        apiRequest.setApiVersion(3);
        if (bookmarked) {
            url = ApiUrls.resourceBookmarkUrl(chapterId, sectionId, resId);
        } else {
            url = ApiUrls.resourceBookmarkDeleteUrl(chapterId, sectionId, resId);
        }

        apiRequest.setUrl(url);
        apiRequest.setResponse(new CountedResponse());
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest data) {
                onBookmarkResponse(data);
            }
        });
        new ApiClient().execute(apiRequest);
    }

    /**
     * A status of 0 is the success case. The new bookmark state is the inverse of the
     * model's current flag. That toggled value goes to the local store, the model, the item list
     * and the synopsis activity, and then the server's message is toasted. If the fragment is
     * detached, nothing runs, including hideProgress.
     */
    private void onBookmarkResponse(ApiRequest data) {
        if (isAdded()) {
            // check error
            if (data.getStatus() == 0) {
                CountedResponse countedResponse = (CountedResponse) data.getResponse();
                boolean isBookmarked = resourceModel.isFavourited() ? false : true;
                BookmarkModel.saveOrDelete(isBookmarked, resourceModel.getSubjectId(), resourceModel.getChapterId(),
                        resourceModel.getChapterSectionId(), resourceModel.getItemId());
                // The model is changed before updateResourceItems and showInSynopsis run, so the
                // list and the activity both see the new flag.
                resourceModel.setFavourited(isBookmarked);
                updateResourceItems(resourceModel);
                showInSynopsis(resourceModel);
                showBookmarkMessage(countedResponse);
            } else {

                data.getMessage();
                ApiResponse apiResponse = data.getResponse();
                String errorText = null;
                if (apiResponse != null && apiResponse.getError() != null) {
                    // The message comes from the error's details map under errorMessage. The error
                    // code goes to DeviceUtils.handleErrorCode before the message is toasted.
                    errorText = apiResponse.getError().getDetails().get("errorMessage");
                    errorText = errorText + "";
                    DeviceUtils.handleErrorCode(getActivity(), apiResponse.getError().getCode());
                    AppUtils.showToast(getActivity(), errorText);
                }
            }
            hideProgress();
        }
    }

    private void showInSynopsis(ResourceModel resourceModel) {
        // The host must be a SynopsisActivity or this cast fails. The activity receives the same
        // model object, already toggled.
        SynopsisActivity activity = (SynopsisActivity) getActivity();
        activity.dispatchResponse(resourceModel);
    }

    private void showBookmarkMessage(CountedResponse data) {
        // A toast appears only when the response carries data, and its text is the server's
        // message.
        if (data.getData() != null) {
            AppUtils.showToast(getActivity(), data.getData().getMessage());
        }
    }

    /**
     * Fetches the item's details by chapter, section and item id, with the image type from
     * DeviceUtils as a query parameter. The response is parsed into a new ResourceModel, not into
     * the held one.
     */
    private void loadResourceItems(int chapterId, int sectionId, int resId) {
        showProgress("Loading...");
        ApiRequest apiRequest = new ApiRequest();
        String url = null;
        List<ApiUrls.QueryParam> queryParams = new ArrayList<>();
        queryParams.add(new ApiUrls.QueryParam("type", DeviceUtils.getQuestionImageType(getActivity())));
        url = ApiUrls.resourcesUrl(chapterId, sectionId, resId, queryParams);
        apiRequest.setUrl(url);
        apiRequest.setMethod(Request.Method.GET);
        apiRequest.setResponse(new ResourceModel());
        apiRequest.setApiVersion(3);
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest data) {
                onResourceItemsResponse(data);
            }
        });
        new ApiClient().execute(apiRequest);
    }

    /**
     * On error, the message goes only to DeviceUtils.handleErrorCode; unlike the bookmark path, no
     * toast is shown.
     */
    private void onResourceItemsResponse(ApiRequest data) {
        if (isAdded()) {
            // check error
            if (data.getStatus() == 0) {
                // success
                ResourceModel loadedResource = (ResourceModel) data.getResponse();
                // Only the filtered additional images are taken from the loaded model; the rest of
                // its fields are not copied to the held item.
                updateResourceItems(loadedResource);
            } else {
                data.getMessage();
                ApiResponse apiResponse = data.getResponse();
                String errorText = null;
                if (apiResponse != null && apiResponse.getError() != null) {
                    errorText = apiResponse.getError().getDetails().get("errorMessage");
                    errorText = errorText + "";
                    DeviceUtils.handleErrorCode(getActivity(), apiResponse.getError().getCode());
                }
            }
            hideProgress();
        }
    }

    /**
     * Replaces the held model's additional images with the filtered list from the response, which
     * may be null, and shows the model in the list.
     */
    private void updateResourceItems(ResourceModel loadedResource) {
        resourceModel.setAdditionalImages(filterValidItems(loadedResource));
        if (resourceAdapter != null) {
            // The adapter gets the held model, not the loaded one, together with the cached
            // question number and the layout mode.
            resourceAdapter.setQuestion(resourceModel, questionNumber, fullScreen);
        }
    }

    /**
     * Returns null when the model is null or has no additional images. Otherwise it returns a new
     * list of only the images with a non-empty answer URL, and that list can be empty. For
     * example, three images where one has an empty URL give a list of two.
     */
    private List<AnswerImage> filterValidItems(ResourceModel resourceModel) {
        List<AnswerImage> answerImages = null;
        if (resourceModel != null && resourceModel.getAdditionalImages() != null && resourceModel.getAdditionalImages().size() > 0) {
            answerImages = new ArrayList<>();
            for(int i=0;i<resourceModel.getAdditionalImages().size();++i) {
                // keep only images that have a url
                if(resourceModel.getAdditionalImages().get(i).getAnswerImageUrl()!= null
                        && !resourceModel.getAdditionalImages().get(i).getAnswerImageUrl().isEmpty()){
                    answerImages.add(resourceModel.getAdditionalImages().get(i));
                }
            }
        }
        return answerImages;
    }
}
