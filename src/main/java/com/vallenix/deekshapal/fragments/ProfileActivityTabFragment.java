/*
 * Shows a profile tab built from one inflated layout that holds a two-column subject grid, and can
 * load a course by id. The root view from onCreateView is kept in rootView so later setup can find
 * the RecyclerView. loadCourse sends a GET to the course endpoint with the id appended and shows a
 * progress dialog meanwhile. Its callback dismisses the dialog, then stores the parsed Course or
 * toasts an error. restoreCourse reads a Parcelable Course back from saved state under
 * KEY_COURSE_SUBJECT.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import unnamed.Course;
import unnamed.SubjectGridAdapter;
import unnamed.SubjectsModel;

public class ProfileActivityTabFragment extends android.support.v4.app.Fragment {

    private ProgressDialog progressDialog;
    private SubjectGridAdapter subjectAdapter;
    private Course course;
    /**
     * Bundle key under which a Course is looked up in saved state.
     */
    private static final String KEY_COURSE_SUBJECT = "course_subject_tag";


    public static Fragment newInstance() {
        Fragment fragment = new ProfileActivityTabFragment();
        return fragment;
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_activitytab, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A null bundle or a missing key leaves the current course unchanged.
     */
    private void restoreCourse(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_COURSE_SUBJECT)) {
                course = savedInstanceState.getParcelable(KEY_COURSE_SUBJECT);
            }
        }
    }

    /**
     * Needs rootView from onCreateView. Items are laid out two per row by the GridLayoutManager
     * with span count 2.
     */
    private void setupRecycler() {
        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.recycler_subject);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recycler.setLayoutManager(layoutManager);

        recycler.setItemAnimator(new DefaultItemAnimator());
        subjectAdapter = new SubjectGridAdapter(getActivity());
        recycler.setAdapter(subjectAdapter);

    }

    /**
     * Builds 100 models titled "Subjects 0" through "Subjects 99".
     */
    private void buildDummySubjects() {

        List<SubjectsModel> list = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            SubjectsModel model = new SubjectsModel();
            model.setTitle("Subjects " + i);
            list.add(model);
        }
    }

    private void loadCourse(int courseId) {

        showProgress("Loading...");
        ApiRequest apiRequest = new ApiRequest();
        // The id is appended as a path segment; for example, id 12 gives the course endpoint
        // followed by "/12".
        apiRequest.setUrl(ApiUrls.endpointFor(UrlType.COURSE) + "/" + courseId);
        apiRequest.setMethod(Request.Method.GET);
        apiRequest.setResponse(new Course());
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The dialog is dismissed before the handler runs, so it closes even when the
                // fragment has been detached.
                hideProgress();
                handleCourseResponse(request);
            }
        });
        new ApiClient().execute(apiRequest);
    }

    private void handleCourseResponse(final ApiRequest request) {
        // The message is logged before the attach check, so it is recorded even for a response
        // that is then dropped.
        String message = request.getMessage();
        AppUtils.log(message);
        if (!isAdded()) return;
        // Status 0 means success, and the response is cast to Course because loadCourse registered
        // a Course instance as the response type.
        if (request.getStatus() == 0) {
            setCourse((Course) request.getResponse());

        } else {
            message = request.getMessage();
            ApiResponse response = request.getResponse();
            if (response != null) {
                if (response.getError() != null) {
                    // Prefers the server's errorMessage detail over the request message; a missing
                    // entry becomes the text "null".
                    message = "" + response.getError().getDetails().get("errorMessage");
                }
            }
            AppUtils.showToast(getActivity(), message);
        }
    }

    private void setCourse(Course course) {
        this.course = course;
    }

    private void showProgress(String message) {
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
}
