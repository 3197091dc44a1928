/*
 * Hosts one child fragment in frame_programsubject_container under a toolbar with two labels: the
 * title for tab 0 and test for tab 1. onCreateView sets label visibility from the stored
 * COURSE_EXAM_TYPE preference and highlights tab 0. onActivityCreated then builds a Course from
 * saved preferences and commits a SubjectPagingContainerFragment for it. The host activity is cast
 * to ItemMoveCallback for tab state and, when a course is stored, to ProgramActivity, so it must
 * implement both. Tab changes are reported through onItemMove(0, position), and
 * getMovedPosition(0) is compared first to decide whether the child pager must move.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;

import unnamed.AppUtils;
import unnamed.Course;
import unnamed.ItemMoveCallback;

public class ProgramAndSubjectContainerFragment extends Fragment {

    /**
     * Both values are passed to showSubjectsDefault, which shows the stored course either way, so
     * they lead to the same result.
     */
    private static final int RETURNING_LOGIN = 1;
    private static final int FIRST_LOGIN = 2;
    /**
     * Bundle key written by newInstance and read by applyArguments.
     */
    private static final String FIRST_TIME_LOGIN_PARAMS = "first_time_login_params";
    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * Stays true unless the arguments carry the key.
     */
    private boolean isFirstTimeLogin = true;

    /**
     * Keeping the flag in the arguments Bundle lets it survive when the framework re-creates the
     * fragment through its empty constructor.
     */
    public static ProgramAndSubjectContainerFragment newInstance(boolean isFirstTimeLogin) {
        ProgramAndSubjectContainerFragment fragment = new ProgramAndSubjectContainerFragment();
        Bundle arg = new Bundle();

        arg.putBoolean(FIRST_TIME_LOGIN_PARAMS, isFirstTimeLogin);

        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_subject_container, container, false);

        // Both visibility calls dereference rootView, so they must follow the inflate.
        updateTestTabVisibility();
        updateStudyTabVisibility();
        // Tab 0 is highlighted without scrolling, because the child pager is only committed later,
        // in onActivityCreated.
        selectTab(0, false);

        // The test label selects tab 1 and the title label selects tab 0. Either one moves the
        // pager if the activity's stored position differs.
        rootView.findViewById(R.id.tv_toolbar_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, true);
            }
        });

        rootView.findViewById(R.id.tv_toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0, true);
            }
        });

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applied here, once the activity exists, because loadCourseInfo reads preferences through
        // it and casts it to ProgramActivity.
        applyArguments(getArguments());
    }

    /**
     * With a null Bundle or no key, nothing is committed and the child area stays empty.
     */
    private void applyArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey(FIRST_TIME_LOGIN_PARAMS)) {
                isFirstTimeLogin = arguments.getBoolean(FIRST_TIME_LOGIN_PARAMS);
                if (!isFirstTimeLogin) {
                    showSubjectsDefault(RETURNING_LOGIN);
                } else {
                    showSubjectsDefault(FIRST_LOGIN);
                }
            }
        }
    }

    private void showSubjectsDefault(int loginType) {
        // The stored course is shown in every case. Do not make any webservice call.
        showCurrentCourseSubjects();
    }

    private void showProgramList() {
        ProgramListFragment fragment = new ProgramListFragment();
        commitFragment(fragment, false, 1);
    }

    private void showCurrentCourseSubjects() {
        Course currentCourse = loadCourseInfo();

        // The Course is empty when no course list is stored, and is passed along as is.
        SubjectPagingContainerFragment subjectPagingContainerFragment = SubjectPagingContainerFragment.newInstance(currentCourse);
        showFragment(subjectPagingContainerFragment);
    }

    private void showFragment(Fragment fragmentToCommit) {
        commitFragment(fragmentToCommit, false, 1);
    }

    /**
     * Fields are filled only when the COURSE_NAME_LIST_TAG preference is non-empty. Otherwise a
     * bare new Course is returned and the activity is not asked to attach tutor types.
     */
    private Course loadCourseInfo() {
        Course course = new Course();

        if (!AppUtils.getPreference(getActivity(), "COURSE_NAME_LIST_TAG").isEmpty()) {
            String courseId = AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
            String courseName = AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW");
            String coursePrice = AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW");
            String courseSubscription = AppUtils.getPreference(getActivity(), "COURSE_SUBSCRIPTION_NEW");
            String examType = AppUtils.getPreference(getActivity(), "COURSE_EXAM_TYPE");
            course.setCourseId(courseId);
            course.setCourseName(courseName);
            course.setPrice(coursePrice);
            course.setSubscription(courseSubscription);
            course.setExamType(examType);
            ((ProgramActivity)getActivity()).attachTutorTypes(course);
        }

        return course;
    }

    // Transaction type 0 adds the fragment, 1 replaces the current one
    private void commitFragment(Fragment fragmentToCommit, boolean addToBackstack, int fragmentTransactionType) {
        // The child manager ties the nested fragment to this fragment's lifecycle, and the
        // container id is found inside this fragment's view.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A type other than 0 or 1 leaves the transaction empty, though it is still committed.
        if (fragmentTransactionType == 0) {
            // The class name is used as the tag, so the committed fragment can be found by its
            // class name.
            fragmentTransaction.add(R.id.frame_programsubject_container, fragmentToCommit, fragmentToCommit.getClass().getName());
        } else {
            if (fragmentTransactionType == 1) {
                fragmentTransaction.replace(R.id.frame_programsubject_container, fragmentToCommit, fragmentToCommit.getClass().getName());
            }
        }

        if (addToBackstack)
            fragmentTransaction.addToBackStack(null);

        // Unlike commit, this does not throw when called after the state is saved, at the cost of
        // the change being lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the current child without a back stack entry, so Back does not return to the
     * previous course.
     */
    public void showSubjectsForCourse(Course course) {
        showFragment(SubjectPagingContainerFragment.newInstance(course));
    }

    /**
     * Toolbar and tabs are refreshed first, then the pager in the container is updated. If nothing
     * has been committed yet, only the toolbar changes.
     */
    public void refreshSubjectPaging(boolean isStudy, String date, boolean refreshToolBar, boolean deekshaClearFilter, boolean keepTab) {
        refreshTabsAndToolbar(refreshToolBar, keepTab);

        SubjectPagingContainerFragment subjectPagingContainerFragment = (SubjectPagingContainerFragment) getChildFragmentManager().findFragmentById(R.id.frame_programsubject_container);
        if (subjectPagingContainerFragment != null) {
            subjectPagingContainerFragment.updateFragment(0, isStudy, date, deekshaClearFilter);
        }
    }

    private void refreshTabsAndToolbar(boolean refreshToolBar, boolean keepTab) {
        // With refreshToolBar false nothing changes, whatever keepTab is.
        if (refreshToolBar) {
            handleTabChange(keepTab);
            updateTestTabVisibility();
            updateStudyTabVisibility();
        }
    }

    private void handleTabChange(boolean keepTab) {
        // Unless the tab is kept, the activity is told position 0 and tab 0 is selected with
        // scrolling.
        if (!keepTab) {
            ((ItemMoveCallback) getActivity()).onItemMove(0, 0);
            selectTab(0, true);
        }
    }

    /**
     * Moves the child pager to newPosition; does nothing before a child is committed.
     */
    public void setSubjectPagingPosition(int newPosition) {
        SubjectPagingContainerFragment subjectPagingContainerFragment = (SubjectPagingContainerFragment) getChildFragmentManager().findFragmentById(R.id.frame_programsubject_container);
        if (subjectPagingContainerFragment != null) {
            subjectPagingContainerFragment.updateFragmentState(0, newPosition);
        }
    }

    /**
     * Colors follow tabPosition: 0 dims the test label, 1 dims the title, and any other value
     * leaves both white. The activity is told the new position only after the comparison, so
     * getMovedPosition still returns the old value. For example, a stored 0 with tab 1 moves the
     * pager to 1 and then stores 1.
     */
    public void selectTab(int tabPosition, boolean shouldScroll) {
        ((TextView) rootView.findViewById(R.id.tv_toolbar_title)).setTextColor(getActivity().getResources().getColor(tabPosition == 1 ? R.color.NonSelectedWhite : R.color.white));
        ((TextView) rootView.findViewById(R.id.tv_toolbar_test)).setTextColor(getActivity().getResources().getColor(tabPosition == 0 ? R.color.NonSelectedWhite : R.color.white));
        if (shouldScroll) {
            // Scroll through the subjects if needed
            int currentItemPosition = ((ItemMoveCallback) getActivity()).getMovedPosition(0);
            if (currentItemPosition != tabPosition) {
                setSubjectPagingPosition(tabPosition);
            }
        }
        ((ItemMoveCallback) getActivity()).onItemMove(0, tabPosition);
    }

    /**
     * Exam type "0" hides the study container whatever visibility is asked for. The rootView check
     * lets this be called before the view exists.
     */
    public void setStudyTabVisibility(int visibility) {
        String examType = AppUtils.getPreference(getActivity(), "COURSE_EXAM_TYPE");
        if (rootView != null) {
            if(examType.equals("0")) {
                rootView.findViewById(R.id.sv_study_tab_container).setVisibility(View.GONE);
            }else{
                rootView.findViewById(R.id.sv_study_tab_container).setVisibility(visibility);
                    }
        }
    }

    /**
     * Unlike setStudyTabVisibility, there is no rootView check, so this must only run after
     * onCreateView.
     */
    public void updateStudyTabVisibility() {

        String examType = AppUtils.getPreference(getActivity(), "COURSE_EXAM_TYPE");
        if(examType.equals("0")) {
            rootView.findViewById(R.id.sv_study_tab_container).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.sv_study_tab_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The test label is hidden for exam type "0" and shown for any other value.
     */
    public void updateTestTabVisibility() {
        String examType = AppUtils.getPreference(getActivity(), "COURSE_EXAM_TYPE");
        if(examType.equals("0")) {
            rootView.findViewById(R.id.tv_toolbar_test).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.tv_toolbar_test).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the label unconditionally. A later updateTestTabVisibility, as in refreshSubjectPaging
     * with refreshToolBar set, can show it again.
     */
    public void hideTestTab() {
        rootView.findViewById(R.id.tv_toolbar_test).setVisibility(View.GONE);
    }
}
