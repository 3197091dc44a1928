/*
 * Lists a subject's bookmarked tests in a RecyclerView. onCreateView sets up the list with an
 * empty BookmarkAdapter, then onActivityCreated reads the subject argument and sends one request.
 * A subject at level 1 selects chapter-wise mode, which uses the course-wide bookmark URL and a
 * BookmarkListModel parser; other levels use the subject's bookmark URL and a SubjectSectionModel
 * parser. The response handler passes the items to the adapter and toggles the empty view, or
 * shows an error toast or a retry panel.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.android.volley.Request;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.BookmarkAdapter;
import unnamed.BookmarkChapterModel;
import unnamed.BookmarkListModel;
import unnamed.CounterHolder;
import unnamed.DeviceUtils;
import unnamed.SubjectItem;
import unnamed.SubjectSectionModel;

public class ChapterTestFavoriteFragment extends Fragment {
    private static final String SUBJECT_EXTRA_KEY = "subject_extra";
    private static final String CHAPTER_CATEGORY_KEY = "chapter_category";

    private View rootView;
    private RecyclerView recyclerView;

    private CounterHolder bookmarkState = new CounterHolder();
    private SubjectItem subject;
    private BookmarkAdapter favouritesAdapter;

    /**
     * Set in readArguments before fetchTests; createParser, buildRequestUrl and handleResponse all
     * read it, so they agree on the mode for one request.
     */
    private boolean chapterWise;

    public ChapterTestFavoriteFragment() {

    }

    /**
     * Stores only the subject; the mode is derived from it later.
     */
    public static ChapterTestFavoriteFragment newInstance(SubjectItem subject) {
        ChapterTestFavoriteFragment fragment = new ChapterTestFavoriteFragment();
        Bundle args = new Bundle();
        args.putParcelable(SUBJECT_EXTRA_KEY, (Parcelable) subject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_test_favorite, container, false);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than in onCreate, so the request starts only after
        // onCreateView has created the adapter that the response fills.
        readArguments(getArguments());
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_test_fav);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        favouritesAdapter = new BookmarkAdapter(getActivity(), null);
        recyclerView.setAdapter(favouritesAdapter);
    }

    private void readArguments(Bundle args) {
        if (args != null && args.containsKey(SUBJECT_EXTRA_KEY)) {
            subject = (SubjectItem) args.getParcelable(SUBJECT_EXTRA_KEY);
            // Level 1 means chapter-wise bookmarks for the course; any other level means section
            // bookmarks for this subject.
            chapterWise = subject.getLevel() == 1;
            fetchTests();
        }
    }

    private void fetchTests() {
        ApiRequest request = new ApiRequest();
        request.setUrl(buildRequestUrl());
        request.setMethod(Request.Method.GET);
        request.setResponse(createParser());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest r) {
                handleResponse(r);
            }
        });
        new ApiClient().execute(request);
    }

    /**
     * The parser type must match the cast in handleResponse, and both are chosen from the same
     * flag.
     */
    private ApiResponse createParser() {
        return chapterWise ? new BookmarkListModel()
                : new SubjectSectionModel();
    }

    private void handleResponse(ApiRequest req) {
        // Responses arriving after detach are ignored, since the views and activity are needed
        // below.
        if (isAdded()) {

            // A status of zero is treated as success; any other value is a failure.
            if (req.getStatus() == 0) {
                ApiResponse response = req.getResponse();
                if (chapterWise) {
                    handleChapterWiseResponse((BookmarkListModel) response);
                } else {
                    handleSectionWiseResponse((SubjectSectionModel) response);
                }
            } else {
                // With an error body its message is shown and DeviceUtils handles the code;
                // without one the retry panel appears. With no response at all, only the progress
                // indicator is hidden.
                ApiResponse response = req.getResponse();
                if (response != null) {
                    if (response.getError() != null) {
                        String errorText = "" + response.getError().getDetails().get("errorMessage");
                        AppUtils.showToast(getActivity(), errorText);
                        DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                    } else {
                        onRequestFailed(req);
                    }
                }
            }
            hideProgress();
        }
    }

    private void handleChapterWiseResponse(BookmarkListModel response) {
        submitItems(response.getMockChapters());
        AppUtils.log("bookmark", "testList");
    }

    private void handleSectionWiseResponse(SubjectSectionModel response) {
        submitItems(response.getSections());
        AppUtils.log("bookmark", "testList");
    }

    /**
     * The adapter's item count after the update decides the empty view, so zero items shows the
     * empty bookmarks message.
     */
    private void submitItems(List<BookmarkChapterModel> items) {
        favouritesAdapter.setBookmarks(items);
        if (favouritesAdapter.getItemCount() == 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
        }
    }

    private void onRequestFailed(ApiRequest req) {
        showRetryButton(req);
    }

    /**
     * Retry resends the same request object, so its result reaches handleResponse again.
     */
    private void showRetryButton(final ApiRequest req) {
        if (req != null) {
            FrameLayout container = (FrameLayout) rootView.findViewById(R.id.retry_frame_container);
            container.setVisibility(View.VISIBLE);
            TextView tvErrorMsg = (TextView) container.findViewById(R.id.tv_error_msg);
            tvErrorMsg.setText("" + req.getMessage());
            container.findViewById(R.id.img_retry_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRetryButton();
                    showProgress("Loading...");
                    retryRequest(req);
                }
            });
        }
    }

    private void hideRetryButton() {
        rootView.findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
    }

    private void retryRequest(ApiRequest req) {
        new ApiClient().execute(req);
    }

    private void setEmptyState(boolean empty) {
        if (empty) {
            rootView.findViewById(R.id.empty_test_bookamrks).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.empty_test_bookamrks).setVisibility(View.GONE);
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
     * Chapter-wise mode uses the course id stored in preferences; otherwise the URL uses the
     * subject id.
     */
    public String buildRequestUrl() {
        return chapterWise ? ApiUrls.bookmarkUrl(AppUtils.getPreference(DeekshapalApplication.getAppContext(), "COURSE_ID_NEW")) : ApiUrls.subjectBookmarksUrl(subject.getId());
    }
}
