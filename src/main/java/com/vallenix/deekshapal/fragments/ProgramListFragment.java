/*
 * Requests the course list with a GET and shows it through ProgramListAdapter in a vertical
 * RecyclerView. The logo, heading and list start invisible and scale and fade in once a usable
 * response arrives, after the first course may have been dropped. A failed request shows either a
 * toast with the server's error message or a retry panel. The retry panel re-sends the same
 * request object, so its result comes back through onCoursesLoaded again. The progress container
 * is shown in the response callback and on retry, and hidden at the end of each handled response.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.utility.UrlType;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.Course;
import unnamed.ProgramListAdapter;
import unnamed.CourseListModel;
import unnamed.TransactionModel;

public class ProgramListFragment extends Fragment {

    private View rootView;
    private ProgramListAdapter courseAdapter;

    /**
     * Views hidden at start and revealed together. Each id must exist in the layout, since
     * setContentVisibility does not check for null.
     */
    private int animatedViewIds[] = {
            R.id.img_logo
            , R.id.tv_program_choose
            , R.id.recycler_courses
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_program_list, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hidden first so the content appears only when courses have been bound.
        setContentVisibility(View.INVISIBLE);

        // The adapter is created before the request so showCourseContent finds it set.
        setupCourseList();
        loadCourses();
    }

    private void setupCourseList() {
        RecyclerView recyclerCourse = (RecyclerView) rootView.findViewById(R.id.recycler_courses);
        courseAdapter = new ProgramListAdapter(getActivity());

        recyclerCourse.setAdapter(courseAdapter);
        recyclerCourse.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Each call with VISIBLE restarts the animation on every listed view.
     */
    private void setContentVisibility(int visibility) {
        for (int i = 0; i < animatedViewIds.length; i++) {
            View childView = rootView.findViewById(animatedViewIds[i]);
            childView.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                animateView(childView);
            }
        }
    }

    /**
     * Resetting alpha and scale to 0 first makes the 200 ms grow-in run even if the view was
     * already showing.
     */
    private void animateView(View view) {
        view.setAlpha(0);
        view.setScaleX(0);
        view.setScaleY(0);
        view.animate().alpha(1).scaleX(1).scaleY(1).setDuration(200).start();
    }

    /**
     * A null model or course list leaves the content invisible.
     */
    private void handleCourseListResponse(CourseListModel courseListModel) {
        if (courseListModel != null && courseListModel.getCourses() != null) {

            // The first course is dropped only when at least two exist and
            // AppUtils.keepFirstCourse is false. For example, 3 courses leave 2, while a single
            // course is never removed.
            if (courseListModel.getCourses().size() >= 2) {
                if (!AppUtils.keepFirstCourse) {
                    dropFirstCourse(courseListModel.getCourses());
                }
            }
            showCourseContent(courseListModel.getCourses());
        }
    }

    private void showCourseContent(List<Course> courses) {
        // Skipped when the adapter was never set up.
        if (courseAdapter != null) {
            // This screen has no continue panel, list icon or enrolments of its own, so the
            // adapter gets views that are never shown and an empty enrolment list.
            courseAdapter.setData(courses, new RelativeLayout(getActivity()), new ImageView(getActivity()), new ArrayList<TransactionModel>(), false);
            setContentVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes in place, so the caller's list, later handed to the adapter, loses its first item.
     */
    private void dropFirstCourse(List<Course> courses) {
        if(courses != null && courses.size() > 1) {
            courses.remove(0);
        }
    }

    /**
     * The response is preset to a CourseListModel, which onCoursesLoaded casts getResponse back
     * to.
     */
    private void loadCourses() {

        ApiRequest apiRequest = new ApiRequest();

        apiRequest.setUrl(ApiUrls.endpointFor(UrlType.COURSE));
        apiRequest.setMethod(Request.Method.GET);
        apiRequest.setResponse(new CourseListModel());

        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                showProgress("");

                onCoursesLoaded(request);
            }
        });

        new ApiClient().execute(apiRequest);
    }

    private void onCoursesLoaded(ApiRequest apiRequest) {
        // A response arriving after the fragment is detached is ignored, since getActivity would
        // then be null.
        if (isAdded()) {
            AppUtils.log(apiRequest.getMessage());
            // Status 0 counts as success. The result code is still passed to
            // DeviceUtils.handleErrorCode on this path.
            if (apiRequest.getStatus() == 0) {

                handleCourseListResponse((CourseListModel) apiRequest.getResponse());

                DeviceUtils.handleErrorCode(getActivity(), apiRequest.getStatus());
            } else {
                String errorMessage = apiRequest.getMessage();

                ApiResponse response = apiRequest.getResponse();
                if (response != null) {



                    if (response.getError() != null) {
                        // String concatenation turns a missing errorMessage entry into the text
                        // null.
                        errorMessage = "" + response.getError().getDetails().get("errorMessage");
                        DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                        AppUtils.showToast(getActivity(), errorMessage);
                    } else {
                        // A response without an error object leads to the retry panel. A null
                        // response shows neither a toast nor the panel.
                        handleLoadError(apiRequest);
                    }
                }
            }
            hideProgress();
        }
    }

    private void handleLoadError(ApiRequest apiRequest) {
        showRetryButton(apiRequest);
    }

    /**
     * The request is final so the click listener can re-send the very same object, callback
     * included.
     */
    private void showRetryButton(final ApiRequest apiRequest) {
        if (apiRequest != null) {
            FrameLayout frameLayoutRetry = (FrameLayout) rootView.findViewById(R.id.retry_frame_container);
            frameLayoutRetry.setVisibility(View.VISIBLE);

            TextView tvErrorMessage = (TextView) frameLayoutRetry.findViewById(R.id.tv_error_msg);
            tvErrorMessage.setText("" + apiRequest.getMessage());

            frameLayoutRetry.findViewById(R.id.img_retry_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRetryButton();
                    // showProgress ignores its message and only shows the progress container.
                    showProgress("Loading...");
                    retryRequest(apiRequest);
                }
            });
        }
    }

    private void retryRequest(ApiRequest apiRequest) {
        new ApiClient().execute(apiRequest);
    }

    private void hideRetryButton() {
        rootView.findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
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

}
