/*
 * Shows a course's tutor pages in a ViewPager and passes refresh and selection requests on to the
 * page fragment for a given tab. The Course comes in as a parcelable argument from newInstance, is
 * read back in onActivityCreated, and is handed to TutorAdapter along with the child fragment
 * manager. Page fragments are kept in a map keyed by tab label through registerFragment and
 * unregisterFragment. updateFragment and updateFragmentState turn a position into that label with
 * StudyTutorStaticFragment.tutorLabelAt and act only on a registered fragment. Before a selection
 * is passed on, the course fields may be overwritten from stored preferences.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.adpters.TutorAdapter;

import java.util.HashMap;

import unnamed.AppUtils;
import unnamed.Course;

public class SubjectPagingContainerFragment extends Fragment {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be restored before the adapter is built, because setupAdapter passes
        // params to TutorAdapter. viewPager is already set here, since onCreateView runs before
        // onActivityCreated.
        restoreParams(getArguments());
        setupAdapter();

    }

    private static final String COURSE_EXTRA_PARAMS_KEY = "course_extra_params";


    public static SubjectPagingContainerFragment newInstance(Course params) {
        SubjectPagingContainerFragment fragment = new SubjectPagingContainerFragment();


        Bundle data = new Bundle();
        data.putParcelable(COURSE_EXTRA_PARAMS_KEY, params);

        fragment.setArguments(data);
        return fragment;
    }

    private View rootView;
    private ViewPager viewPager;
    private Course params;
    /**
     * Registered page fragments keyed by tab label. It stays null until the first registerFragment
     * call, so every reader checks for null first.
     */
    private HashMap<String, Fragment> fragments;


    public SubjectPagingContainerFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_subjectpaging_container, container, false);

        initViews();

        return rootView;
    }

    private void initViews() {

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_course_container);

    }

    private void setupAdapter() {
        TutorAdapter adapter = new TutorAdapter(getChildFragmentManager(), params);
        viewPager.setAdapter(adapter);

    }

    public void updateFragment(int position, boolean reload, String courseId, boolean byName) {
        if (fragments != null) {
            if (fragments.size() > 0) {
                // The key is derived from params and position, so a fragment is found only if it
                // was registered under the same label that tutorLabelAt produces.
                String tutorName = StudyTutorStaticFragment.tutorLabelAt(params, position);

                StudyTutorStaticFragment fragment = (StudyTutorStaticFragment) fragments.get(tutorName);
                if (fragment != null) {
                    fragment.refreshSubjects(reload, courseId, byName);
                }
            }
        }
    }

    public void updateFragmentState(int position, int pos) {

        if (fragments != null) {
            if (fragments.size() > 0) {

                // Runs before the label lookup so that tutorLabelAt sees the course fields just
                // copied from preferences.
                saveCourseInfo();

                String tutorName = StudyTutorStaticFragment.tutorLabelAt(params, position);

                StudyTutorStaticFragment fragment = (StudyTutorStaticFragment) fragments.get(tutorName);
                if (fragment != null) {
                    fragment.onPositionSelected(pos);
                }

            }
        }

    }

    /**
     * Overwrites id, name, price, subscription and exam type on the shared params object, but only
     * when the COURSE_NAME_LIST_TAG preference is non-empty. The name written comes from
     * COURSE_NAME_NEW, not from the list tag that was tested.
     */
    private void saveCourseInfo() {
        String name = AppUtils.getPreference(getActivity(), "COURSE_NAME_LIST_TAG");
        if (!name.isEmpty()) {
            String id = AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
            name = AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW");
            String price = AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW");
            String subs = AppUtils.getPreference(getActivity(), "COURSE_SUBSCRIPTION_NEW");
            String exam = AppUtils.getPreference(getActivity(), "COURSE_EXAM_TYPE");

            params.setCourseId(id);
            params.setCourseName(name);
            params.setPrice(price);
            params.setSubscription(subs);
            params.setExamType(exam);

        }
    }

    private void restoreParams(Bundle data) {
        if (data != null) {
            if (data.containsKey(COURSE_EXTRA_PARAMS_KEY)) {
                params = data.getParcelable(COURSE_EXTRA_PARAMS_KEY);
            }
        }
    }

    public void registerFragment(String tab, Fragment fragment) {
        // Creates the map on first use; registering again under the same tab replaces the earlier
        // fragment.
        if (fragments == null)
            fragments = new HashMap<>();
        fragments.put(tab, fragment);
    }

    public void unregisterFragment(String tab) {
        if (fragments != null) {
            // Removing an unknown tab, or calling this before any registration, changes nothing.
            fragments.remove(tab);
        }
    }

}
