/*
 * Holds a Course, taken from its arguments or fetched from the course endpoint by id, alongside a
 * two-column grid of subjects. A course request shows a ProgressDialog that is created on first
 * use and reused after that. The callback dismisses the dialog before the result is handled, then
 * either stores the parsed Course or shows an error toast.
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
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.ApiResponse;
import unnamed.Course;
import unnamed.SubjectGridAdapter;
import unnamed.SubjectsModel;

public class CoachTutorFragment extends Fragment {
    private static final String COURSE_SUBJECT_TAG_KEY = "course_subject_tag";
    private View rootView;
    private ProgressDialog progressDialog;
    private Course course;
    private SubjectGridAdapter adapter;

    /**
     * The course goes under the key that readArguments reads back.
     */
    public static Fragment newInstance(Course course) {
        Fragment fragment = new CoachTutorFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(COURSE_SUBJECT_TAG_KEY, course);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_coach_fragment, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Without the key, course keeps its current value.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null && arguments.containsKey(COURSE_SUBJECT_TAG_KEY)) {
            course = arguments.getParcelable(COURSE_SUBJECT_TAG_KEY);
        }
    }

    private void setupRecycler() {
        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.recycler_subject);
        // Two columns; the adapter starts with no items passed to it.
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubjectGridAdapter(getActivity());
        recycler.setAdapter(adapter);
    }

    /**
     * Builds 100 placeholder models titled "Subjects 0" to "Subjects 99" in a list local to this
     * method.
     */
    private void buildDummySubjects() {
        List<SubjectsModel> grids = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            SubjectsModel grid = new SubjectsModel();
            grid.setTitle("Subjects " + i);
            grids.add(grid);
        }
    }

    private void loadCourse(int courseId) {
        showProgress("Loading Api...");
        ApiRequest request = new ApiRequest();
        // The id is appended as a path segment; for example, id 12 gives the course endpoint
        // followed by "/12".
        request.setUrl(ApiUrls.endpointFor(UrlType.COURSE) + "/" + courseId);
        request.setMethod(Request.Method.GET);
        request.setResponse(new Course());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The dialog is dismissed before onCourseResult runs, so it closes even when the
                // result is then dropped.
                hideProgress();
                onCourseResult(request);
            }
        });
        new ApiClient().execute(request);

    }

    /**
     * A status of 0 means success. The error toast shows the request message unless the
     * server sent an error message.
     */
    private void onCourseResult(ApiRequest r) {
        AppUtils.log(r.getMessage());
        // A result arriving after the fragment has detached is ignored.
        if (!isAdded())
            return;
        if (r.getStatus() == 0) {
            Course response = (Course) r.getResponse();
            setCourse(response);
        } else {
            // The request's own message is the default, replaced by the server's errorMessage when
            // an error object is present; "" + turns a missing one into "null".
            String errorText = r.getMessage();
            ApiResponse response = r.getResponse();
            if (response != null) {
                if (response.getError() != null) {
                    errorText = "" + response.getError().getDetails().get("errorMessage");
                }
            }
            AppUtils.showToast(getActivity(), errorText);
        }
    }

    private void setCourse(Course course) {
        this.course = course;
    }


    private void showProgress(String msg) {
        // One dialog per fragment; each call updates its message and shows it again.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing if no dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
