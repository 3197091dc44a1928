/*
 * Holds the Course passed as a parcelable argument and has the pieces to show subjects in a
 * two-column grid and to load a course by id from the course endpoint. onCreateView inflates the
 * layout. Loading goes through fetchCourseData, whose callback hides the progress dialog and
 * passes the finished request to handleResponse. handleResponse either stores the parsed Course or
 * shows an error toast.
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

public class TeacherTutorFragment extends Fragment {

    private static final String COURSE_SUBJECT_TAG_KEY = "course_subject_tag";
    private View rootView;
    private SubjectGridAdapter adapter;
    private ProgressDialog progressDialog;


    private Course course;

    public static Fragment newInstance(Course course) {
        TeacherTutorFragment fragment = new TeacherTutorFragment();

        Bundle data = new Bundle();
        data.putParcelable(COURSE_SUBJECT_TAG_KEY, course);

        fragment.setArguments(data);
        return fragment;
    }

    public TeacherTutorFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_teacher_fragment, container, false);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Leaves course untouched when there are no arguments or the key is absent.
     */
    private void restoreCourse(Bundle data) {

        if (data != null) {
            if (data.containsKey(COURSE_SUBJECT_TAG_KEY)) {
                course = data.getParcelable(COURSE_SUBJECT_TAG_KEY);
            }
        }
    }


    private void setupRecycler() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_subject);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SubjectGridAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adds sample subject only;
     */
    private void populateSampleSubjects() {
        List<SubjectsModel> models = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            SubjectsModel subjectsModel = new SubjectsModel();
            subjectsModel.setTitle("Subjects " + i);
            models.add(subjectsModel);
        }
    }


    private void fetchCourseData(int courseId) {

        showProgress("Loading Api...");

        ApiRequest request = new ApiRequest();
        // The URL is the COURSE endpoint, then a slash, then the numeric id; courseId 42 gives the
        // endpoint followed by "/42".
        request.setUrl(ApiUrls.endpointFor(UrlType.COURSE) + "/" + courseId);
        request.setMethod(Request.Method.GET);
        // An empty Course is supplied as the response object, and on success handleResponse casts
        // getResponse back to Course.
        request.setResponse(new Course());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The dialog is dismissed before handling, so it closes on both success and
                // failure.
                hideProgress();
                handleResponse(request);

            }
        });

        new ApiClient().execute(request);


    }


    private void handleResponse(ApiRequest request) {

        // The message is logged before the isAdded check, so a response arriving after the
        // fragment is detached is still logged but otherwise dropped. The toast path needs
        // getActivity.
        AppUtils.log(request.getMessage());

        if (!isAdded()) {
            return;
        }

        // A status of 0 counts as success; any other value takes the error path.
        if (request.getStatus() == 0) {
            setCourse((Course) request.getResponse());
        } else {

            // The request message is the fallback text. When the response carries an error object,
            // its errorMessage detail replaces it, and concatenating with "" turns a missing entry
            // into the text null.
            String error = request.getMessage();
            ApiResponse response = request.getResponse();
            if (response != null) {
                if (response.getError() != null) {
                    error = "" + response.getError().getDetails().get("errorMessage");
                }
            }
            AppUtils.showToast(getActivity(), error);

        }

    }

    private void setCourse(Course model) {
        course = model;

    }

    private void showProgress(String message) {
        // A single dialog is created on first use and reused afterwards, with only its message
        // replaced.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }


}
