/*
 * Shows the subjects of one course in a two-column grid and loads further pages from the backend
 * as the user scrolls to the end. The course comes from the host ProgramActivity when it has one.
 * Otherwise it is read from the fragment arguments, fetched from the backend and stored on the
 * activity before the first page is requested. pagingState is shared between the subject response
 * handler, which records the current and total pages, and the scroll listener, which uses them
 * with the loading flag to send one next-page request at a time and stop after the last page.
 * Failed requests show a toast or a retry panel.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.utility.UrlType;
import com.android.volley.Request;

import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.Course;
import unnamed.CounterHolder;
import unnamed.DeviceUtils;
import unnamed.Pagination;
import unnamed.SubjectGridAdapter;
import unnamed.SubjectItem;
import unnamed.SubjectListModel;

public class StudyTutorFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the course parcelable and restoreCourse reads
     * it.
     */
    private static final String COURSE_SUBJECT_TAG = "course_subject_tag";

    private Course course;
    private View rootView;
    private SubjectGridAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Holds currentPage and totalPages from the last subject response, plus a loading flag that is
     * set while a next-page request is in flight so the scroll listener sends no duplicate.
     */
    private CounterHolder pagingState = new CounterHolder();

    /**
     * The course travels as a parcelable in the arguments and is used only when the host activity
     * has no course of its own.
     */
    public static Fragment newInstance(Course course) {
        StudyTutorFragment fragment = new StudyTutorFragment();
        Bundle args = new Bundle();
        args.putParcelable(COURSE_SUBJECT_TAG, course);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_study_list, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A course already held by ProgramActivity loads page 1 of its subjects at once. Otherwise
        // the course from the arguments is fetched first, and that response starts the page 1
        // load. The arguments must then carry a course, since its id is read straight away.
        if (((ProgramActivity) getActivity()).getCourse() != null) {
            showProgress("Loading Api...");
            course =((ProgramActivity) getActivity()).getCourse();
            loadSubjects((course).getCourseId(), 1, ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1);
        } else {
            restoreCourse(getArguments());
            loadCourse( course.getCourseId());
        }

        // Runs after the first request is sent. appendSubjects adds nothing while the adapter is
        // still null.
        setupRecyclerView();
    }

    /**
     * A missing bundle or key leaves course unchanged.
     */
    private void restoreCourse(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(COURSE_SUBJECT_TAG)) {
                this.course = bundle.getParcelable(COURSE_SUBJECT_TAG);
            }
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_subject);
        // Two columns per row.
        final GridLayoutManager grid = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(grid);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SubjectGridAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a page load.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = grid.getChildCount();
                    int totalItemCount = grid.getItemCount();
                    int pastVisiblesItems = grid.findFirstVisibleItemPosition();

                    if (!pagingState.loading) {
                        if (!hasReachedEnd()) {
                            // Example: with 10 items loaded, the first visible at position 6 and 4
                            // visible, 6 + 4 >= 10, so page currentPage + 1 is requested. Loading
                            // is set first, so further scroll events wait for the response.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                setLoadingMore(true);

                                AppUtils.log("...", "Last Item Wow !");
                                showProgress("Loading question_bank_more items..");
                                loadSubjects((course).getCourseId(),
                                        pagingState.currentPage + 1,
                                        ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the course by appending its id to the course endpoint. The callback hides the
     * progress bar before handling the result.
     */
    private void loadCourse(final String courseId) {
        showProgress("Loading Api...");
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.endpointFor(UrlType.COURSE) +"/"+courseId);
        request.setMethod(Request.Method.GET);
        request.setResponse(new Course());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                hideProgress();
                handleCourseResponse(request);
            }
        });

        executeRequest(request);
    }

    private void handleCourseResponse(ApiRequest request) {
        AppUtils.log(request.getMessage());
        if (!isAdded()) return;
        if (request.getStatus() == 0) {
            Course apiResponse = (Course) request.getResponse();
            ((ProgramActivity)getActivity()).setCourse(apiResponse);
            // The list is loaded for this.course's course id, not for the course just returned.
            loadSubjects((course).getCourseId(),
                    1,
                    ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1);
        } else {
            // A request with no parsed response shows nothing. A response without an error object
            // shows the retry panel, and one with an error object passes its code to DeviceUtils
            // and shows its errorMessage.
            String message = request.getMessage();
            ApiResponse error = request.getResponse();
            if (error != null)
                if (error.getError() != null) {
                    Map<?, ?> details = error.getError().getDetails();
                    message = "" + (String) details.get("errorMessage");
                    DeviceUtils.handleErrorCode(getActivity(), error.getError().getCode());
                    AppUtils.showToast(getActivity(), message);
                } else {
                    handleCourseFailure(request);
                }
        }
    }

    private void handleCourseFailure(ApiRequest request) {
        showRetryButton(request);
    }

    /**
     * Retry executes the same request object again, so its original callback and response handler
     * run once more.
     */
    private void showRetryButton(final ApiRequest request) {
        if (request != null) {
            FrameLayout retryContainer = (FrameLayout) rootView.findViewById(R.id.retry_frame_container);
            retryContainer.setVisibility(View.VISIBLE);

            TextView errorView = (TextView) retryContainer.findViewById(R.id.tv_error_msg);
            errorView.setText(request.getMessage() + "");

            View retryButton = retryContainer.findViewById(R.id.img_retry_btn);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRetryButton();
                    showProgress("");
                    executeRequest(request);
                }
            });
        }
    }

    private void executeRequest(ApiRequest request) {
        new ApiClient().execute(request);
    }

    private void hideRetryButton() {
        rootView.findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
    }


    /**
     * Shows no progress itself: callers show it and handleSubjectsResponse hides it. The arguments
     * go in order to ApiUrls.subjectsPagedUrl.
     */
    private void loadSubjects(String courseId, int page, final int limit,
                               final int listLimit, final int completionParam) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.subjectsPagedUrl(courseId, page, limit, listLimit, completionParam));
        request.setMethod(Request.Method.GET);
        request.setResponse(new SubjectListModel());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleSubjectsResponse(request);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * Success stores the paging counters, which also clears loading, then appends the items.
     * Failure clears loading so a later scroll can try again. The progress bar is hidden either
     * way.
     */
    private void handleSubjectsResponse(ApiRequest request) {
        if (!isAdded()) return;

        if (request.getStatus() == 0) {
            SubjectListModel apiResponse = (SubjectListModel) request.getResponse();
            updatePagingState(apiResponse.getMeta().getPagination());
            appendSubjects(apiResponse);
        } else {
            String message = request.getMessage();
            ApiResponse error = request.getResponse();
            if (error != null)
                if (error.getError() != null) {
                    Map<?, ?> details = error.getError().getDetails();
                    message = "" + (String) details.get("errorMessage");
                    DeviceUtils.handleErrorCode(getActivity(), error.getError().getCode());
                    AppUtils.showToast(getActivity(), message);
                } else {
                    // Shows the retry panel for this subject request, which the retry button
                    // re-sends.
                    handleCourseFailure(request);
                }
            setLoadingMore(false);
        }
        hideProgress();
    }

    /**
     * Example: totalPages 3 and currentPage 3 means the last page is loaded, and scrolling
     * requests no more.
     */
    private boolean hasReachedEnd() {
        return pagingState.totalPages == pagingState.currentPage;
    }

    /**
     * Recreates the holder if it is null, then copies both counters from the response's
     * pagination.
     */
    private void updatePagingState(Pagination paging) {
        if (pagingState == null) {
            pagingState = new CounterHolder();
        }

        pagingState.currentPage = paging.getCurrentPage();
        pagingState.totalPages = paging.getTotalPages();

        setLoadingMore(false);
    }

    private void setLoadingMore(boolean loading) {
        pagingState.loading = loading;
    }

    private void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Each new item goes in at the next position after the current count, so a page is appended in
     * order: with 4 items shown and 3 new ones, they land at 4, 5 and 6. A null model or a total
     * count of 0 shows the empty message instead.
     */
    private void appendSubjects(SubjectListModel listModel) {
        if (listModel != null && listModel.getMeta().getPagination().getTotalCount() > 0) {
            if (adapter != null) {
                int currentCount = adapter.getItemCount();
                List<SubjectItem> newSubjects = (List<SubjectItem>) listModel.getItems();
                for(SubjectItem subject: newSubjects) {
                    adapter.addSubject(subject,currentCount);
                    currentCount++;
                }
            }
        }else{
            toggleEmptyView(false);
        }
    }

    /**
     * Shows the empty message when given false and hides it when given true.
     */
    private void toggleEmptyView(boolean hasSubjects) {
        if (hasSubjects) {
            rootView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks the bar up on every call and keeps it for hideProgress.
     */
    private void showProgress(String message) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if showProgress has never run.
     */
    private void hideProgress() {
        if(progressBar!=null)
        progressBar.setVisibility(View.GONE);
    }
}
