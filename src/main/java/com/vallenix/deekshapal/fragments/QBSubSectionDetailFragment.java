/*
 * Shows one question from a list of question-bank resources, as either a full-screen dialog or a
 * windowed one, and lets the user play its video or toggle its bookmark. The list, the mode and
 * the index of the selected item arrive through the arguments Bundle and are read in onCreate, so
 * the style and layout chosen later depend on them. onActivityCreated requests the item's details
 * from the server and builds the recycler view and its adapter; the reply replaces the item's
 * additional images and pushes the item back into the adapter. A bookmark toggle posts to an add
 * or a delete URL. On success it flips the item's flag in place, saves it through BookmarkModel
 * and hands the item to the host SynopsisActivity.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import unnamed.CountedResponse;
import unnamed.DeviceUtils;
import unnamed.AppUtils;
import unnamed.QuestionAnswerAdapter;
import unnamed.ResourceModel;
import unnamed.VolleySingleton;

/**
 * Acts as its own click listener, so the video and bookmark buttons share one onClick that
 * switches on the view id.
 */
public class QBSubSectionDetailFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These keys are shared by the factories and readArguments, so a key renamed in one place must
     * be renamed in the other.
     */
    private static final String RESOURCE_MODEL_KEY = "resource_model_tag";
    private static final String DIALOG_TYPE_KEY = "qb_dialog_type_tag";
    private static final String M_POSITION_KEY = "qb_m_position";
    private static final String N_POSITION_KEY = "qb_n_position";

    /**
     * The item at position is the one on display. The detail and bookmark callbacks change that
     * item in place, so later reads of it see the updated flag and images.
     */
    private List<ResourceModel> questions;
    private QuestionAnswerAdapter adapter;
    private boolean fullScreen;
    /**
     * Taken from the item's own question number, not derived from position.
     */
    private int questionNumber;
    private int position;
    private View rootView;
    private ProgressDialog progressDialog;

    /**
     * The list must be an ArrayList at run time because of the cast, and its items go into the
     * Bundle as Parcelables. mPosition selects the item shown; for example, a list of ten with
     * mPosition 3 shows the fourth item.
     */
    public static DialogFragment newInstance(List<ResourceModel> questions, boolean fullScreenMode, int mPosition) {
        DialogFragment qbdetailfrag = new QBSubSectionDetailFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(RESOURCE_MODEL_KEY, (ArrayList) questions);
        args.putBoolean(DIALOG_TYPE_KEY, fullScreenMode);
        args.putInt(M_POSITION_KEY, mPosition);
        qbdetailfrag.setArguments(args);
        return qbdetailfrag;
    }

    /**
     * Builds the same Bundle as the three-argument factory, plus nPosition under its own key.
     */
    public static DialogFragment newInstance(List<ResourceModel> questions, boolean fullScreenMode, int mPosition, int nPosition) {
        DialogFragment qbdetailfrag = new QBSubSectionDetailFragment();
        Bundle arg = new Bundle();
        arg.putParcelableArrayList(RESOURCE_MODEL_KEY, (ArrayList) questions);
        arg.putBoolean(DIALOG_TYPE_KEY, fullScreenMode);
        arg.putInt(M_POSITION_KEY, mPosition);
        arg.putInt(N_POSITION_KEY, nPosition);
        qbdetailfrag.setArguments(arg);
        return qbdetailfrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before setStyle because the style depends on the mode, and
        // DialogFragment applies a style only if it is set before the dialog is created.
        readArguments(getArguments());
        if (fullScreen) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyMaterialTheme);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fullScreen) {
            rootView = inflater.inflate(R.layout.fragment_questionbank_details_fullscreen, container, false);
        } else {
            // Only the windowed dialog drops its title. requestFeature has to run before the
            // dialog's content is attached to the window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            rootView = inflater.inflate(R.layout.fragment_questionbank_details, container, false);
        }
        // setupViews reads questions at position, so by this point the arguments must hold a
        // non-empty list and a valid index.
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

        // Sets the bookmark button image from the item's current flag before any server call has
        // been made.
        updateBookmarkButton(questions.get(position).isFavourited());
        if (fullScreen) {
            // Gives the toolbar its chapter title and close action; the following line then hides
            // the whole toolbar.
            setupToolbar((Toolbar) rootView.findViewById(R.id.tool_bar_QBdetails));
            rootView.findViewById(R.id.tool_bar_QBdetails).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a list, nothing is requested and no adapter is built.
        if (questions != null) {
            // The detail request is issued before setupRecyclerView creates the adapter, which is
            // why applyQuestionDetails checks the adapter for null.
            loadQuestionDetails(questions.get(position).getChapterId(), questions.get(position).getChapterSectionId(), questions.get(position).getItemId());
            setupRecyclerView();
        }
    }

    private void readArguments(Bundle arguments) {
        // Without the list key every field keeps its default: questions stays null, fullScreen
        // stays false and position stays 0.
        if (arguments != null && arguments.containsKey(RESOURCE_MODEL_KEY)) {
            questions = arguments.getParcelableArrayList(RESOURCE_MODEL_KEY);

            fullScreen = arguments.getBoolean(DIALOG_TYPE_KEY);
            // A missing position key yields 0, which selects the first item.
            position = arguments.getInt(M_POSITION_KEY);

                if(questions!=null){
                    questionNumber = questions.get(position).getQuestionNo();
                }
        }
    }

    /**
     * Left-aligns the centre title, shows the current item's chapter name, hides the notifications
     * area and turns the navigation icon into a close button that dismisses this dialog.
     */
    private void setupToolbar(Toolbar toolbar) {
        TextView title = (TextView) toolbar.findViewById(R.id.tv_center_title);
        title.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
        title.setVisibility(View.VISIBLE);
        if (questions != null) {
            title.setText(questions.get(position).getChapterName());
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

    private void playVideo() {
        // Checks connectivity first; without a network only the no-network message appears. A null
        // or empty URL starts nothing.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String videoUrl = getVideoUrl();
            if (videoUrl != null && !videoUrl.isEmpty())
                startActivity(VideoPlayerActivity.createIntent(getActivity(), videoUrl));
        } else {
            AppUtils.showNoNetworkMessage(getActivity());
        }
    }

    private String getVideoUrl() {
        return questions.get(position).getResourceMedia();
    }

    /**
     * Uses a vertical linear list. The adapter receives the current item and position + 1 as its
     * display number, so position 0 is shown as 1.
     */
    private void setupRecyclerView() {
        RecyclerView qbdetailslist = (RecyclerView) rootView.findViewById(R.id.recycler_qbdetails);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        qbdetailslist.setLayoutManager(mLinearLayoutManager);
        qbdetailslist.setItemAnimator(new DefaultItemAnimator());

        adapter = new QuestionAnswerAdapter(getActivity());
        adapter.setQuestion(questions.get(position),position + 1);

        qbdetailslist.setAdapter(adapter);

        // The video button appears only when the media value is non-empty, which is the same
        // condition under which playVideo starts the player.
        if (questions.get(position).getResourceMedia() != null && !questions.get(position).getResourceMedia().isEmpty()) {
            rootView.findViewById(R.id.img_video_btn).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.img_video_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the question and answer images with Picasso when their URLs are non-empty and labels
     * the item "Q." plus questionNumber, for example Q.7. It then sets the video button and the
     * favourite icon from the item. The whole body is skipped when questions is null.
     */
    private void refreshViews() {
        if(questions != null){
        if (questions.get(position).getQuestionImageUrl() != null && !questions.get(position).getQuestionImageUrl().isEmpty()) {
            Picasso.with(DeekshapalApplication.getAppContext()).load("" + questions.get(position).getQuestionImageUrl()).into((ImageView) rootView.findViewById(R.id.img_question));
        }

        if (questions.get(position).getAnswerImageUrl() != null && !questions.get(position).getAnswerImageUrl().isEmpty()) {
            Picasso.with(DeekshapalApplication.getAppContext()).load("" + questions.get(position).getAnswerImageUrl()).into((ImageView) rootView.findViewById(R.id.img_answers));
        }

        ((TextView) (rootView.findViewById(R.id.tv_resource_no))).setText("Q." + questionNumber);

        if (questions.get(position).getResourceMedia() != null && !questions.get(position).getResourceMedia().isEmpty()) {
            rootView.findViewById(R.id.img_video_btn).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.img_video_btn).setVisibility(View.GONE);
        }

        setFavIconVisibility(questions.get(position).isFavourited());
    }}

    private void setFavIconVisibility(boolean show) {
        if (show) {
            rootView.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.img_fav_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Requests the URL through the shared Volley ImageLoader. On failure it hides the progress
     * panel, but only while the fragment is still attached.
     */
    private void prefetchImage(String url) {
        ImageLoader mImageLoader = VolleySingleton.getInstance(DeekshapalApplication.getAppContext()).getImageLoader();
        mImageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        if (isAdded()) {
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            hideProgress();
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_video_btn:
                playVideo();
                break;
            case R.id.img_favouite_btn:
                // Requests the opposite of the item's current flag: add when the item is not
                // bookmarked, delete when it is.
                toggleBookmark(!questions.get(position).isFavourited(),questions.get(position).getChapterId(),questions.get(position).getChapterSectionId(),questions.get(position).getItemId(),questions.get(position).getSubjectId());
                break;
        }
    }

    /**
     * Shows the progress panel inside the layout rather than a dialog, and does nothing before the
     * view has been inflated.
     */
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
     * Sends the add or remove bookmark request for the chapter, section and item ids. The
     * course and subject ids travel as string extras.
     */
    private void toggleBookmark(final boolean bookmark, int chapterId, int sectionId, int itemId, int subjectId) {

        showProgress("Loading...");
        ApiRequest req = new ApiRequest();
        Map<String, String> extras = new HashMap<>();
        extras.put("course_id", "" + DeviceUtils.getCourseId(getActivity()));
        extras.put("subject_id", "" + subjectId);
        req.setParams(extras);
        req.setMethod(Request.Method.POST);
        req.setApiVersion(3);

        // true selects the add URL and false the delete URL; both use the same POST parameters and
        // API version 3.
        if (bookmark) {
            req.setUrl(ApiUrls.resourceBookmarkUrl(chapterId, sectionId, itemId));
        } else {
            req.setUrl(ApiUrls.resourceBookmarkDeleteUrl(chapterId, sectionId, itemId));
        }
        // On success the callback casts the response back to CountedResponse, so this
        // object must stay a CountedResponse.
        CountedResponse body = new CountedResponse();
        req.setResponse(body);
        req.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onBookmarkResponse(request);
            }
        });
        // The result arrives in onBookmarkResponse through the callback, and the progress panel
        // stays visible until then.
        new ApiClient().execute(req);
    }

    private void onBookmarkResponse(ApiRequest request) {
        // Once the fragment is detached, everything is skipped, including hiding the progress
        // panel, so no view or activity is touched.
        if (isAdded()) {
            // A zero status is treated as success; any other status goes to the error
            // branch.
            if (request.getStatus() == 0) {
                CountedResponse response = (CountedResponse) request.getResponse();
                //update current object bookmark status
                boolean bookmarked = !questions.get(position).isFavourited();
                // The flag is recomputed from the item rather than taken from the requested value.
                // For example, an unbookmarked item sent to the add URL is saved here as
                // bookmarked.
                BookmarkModel.saveOrDelete(bookmarked, questions.get(position).getSubjectId(),questions.get(position).getChapterId(),questions.get(position).getChapterSectionId(),questions.get(position).getItemId());
                questions.get(position).setFavourited(bookmarked);
                // Passing the item itself re-filters its own additional images and hands it to the
                // adapter again.
                applyQuestionDetails(questions.get(position));
                // notifySynopsis casts the host activity, so this fragment must be hosted by a
                // SynopsisActivity.
                notifySynopsis(questions.get(position));
                // This must run after setFavourited, because it redraws the button from the
                // updated item. The button stays unchanged when the response carries no data.
                showBookmarkMessage(response);

            } else {
                String type = request.getMessage();
                ApiResponse response = request.getResponse();
                // The error text comes from the errorMessage entry of the error details.
                // handleErrorCode receives the error code before the toast is shown.
                if (response != null && response.getError() != null) {
                    String errorMessage = "" + response.getError().getDetails().get("errorMessage");
                    DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                    AppUtils.showToast(getActivity(), errorMessage);
                }
            }
            hideProgress();
        }
    }

    private void notifySynopsis(ResourceModel resourcesBean) {
        // Throws ClassCastException if the host is any other kind of activity.
        SynopsisActivity activity = (SynopsisActivity) getActivity();
        activity.dispatchResponse(resourcesBean);
    }

    private void showBookmarkMessage(CountedResponse response) {
        if (response.getData() != null) {
            AppUtils.showToast(getActivity(), response.getData().getMessage());
            updateBookmarkButton(questions.get(position).isFavourited());
        }
    }

    /**
     * Picks the pressed bookmark drawable for a bookmarked item and the plain drawable otherwise.
     */
    private void updateBookmarkButton(boolean bookmarked) {
        if (bookmarked)
            ((ImageView) rootView.findViewById(R.id.img_favouite_btn)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chapter_bookmark_p));
        else
            ((ImageView) rootView.findViewById(R.id.img_favouite_btn)).setImageDrawable(getResources().getDrawable(R.drawable.qbdetails_chapter_bookmark));
    }

    /**
     * GETs the item's resource at API version 2, with a type query parameter from
     * DeviceUtils.getQuestionImageType. onQuestionResponse casts the reply back to the
     * ResourceModel set as the response object, so the two must match.
     */
    private void loadQuestionDetails(int chapterId, int sectionId, int itemId) {
        showProgress("Loading...");
        ApiRequest apiRequest = new ApiRequest();
        List<ApiUrls.QueryParam> params = new ArrayList<>();
        params.add(new ApiUrls.QueryParam("type", DeviceUtils.getQuestionImageType(getActivity())));

        String url = ApiUrls.resourcesUrl(chapterId, sectionId, itemId, params);
        apiRequest.setUrl(url);
        apiRequest.setMethod(Request.Method.GET);
        apiRequest.setResponse(new ResourceModel());
        apiRequest.setApiVersion(2);
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onQuestionResponse(request);
            }
        });
        new ApiClient().execute(apiRequest);
    }

    private void onQuestionResponse(ApiRequest request) {
        if (isAdded()) {
            // A status of 0 counts as success, as in the bookmark callback.
            if (request.getStatus() == 0) {
                ResourceModel resource = (ResourceModel) request.getResponse();
                applyQuestionDetails(resource);
            } else {
                String type = request.getMessage();
                ApiResponse response = request.getResponse();
                // On failure only handleErrorCode runs; no toast is shown, unlike in the bookmark
                // path.
                if (response != null && response.getError() != null) {
                    String errorMessage = "" + response.getError().getDetails().get("errorMessage");
                    DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                }
            }
            hideProgress();
        }
    }

    /**
     * Only the additional images of the fetched resource are used, and they replace those on the
     * cached item. The other fields of resource are ignored.
     */
    private void applyQuestionDetails(ResourceModel resource) {
        //updating answers images
        questions.get(position).setAdditionalImages(filterValidParts(resource));
        // The adapter is null until setupRecyclerView has run. position + 1 is the same display
        // number that setupRecyclerView passes.
        if (adapter != null) {
            adapter.setQuestion(questions.get(position),position + 1);
        }
    }

    /**
     * Returns null, not an empty list, when resource is null or has no images. Otherwise it keeps, in
     * their original order, the entries whose answer image URL is non-null and non-empty. For
     * example, three entries where one URL is "" give a list of two. The result is empty when
     * every URL is missing.
     */
    private List<AnswerImage> filterValidParts(ResourceModel resource) {
        List<AnswerImage> images = null;
        if (resource != null && resource.getAdditionalImages() != null
                && resource.getAdditionalImages().size() > 0) {
            images = new ArrayList<>();
            for (int i = 0; i < resource.getAdditionalImages().size(); i++) {
                if (resource.getAdditionalImages().get(i).getAnswerImageUrl() != null
                        && !resource.getAdditionalImages().get(i).getAnswerImageUrl().isEmpty()) {
                    images.add(resource.getAdditionalImages().get(i));
                }
            }
        }
        return images;
    }
}
