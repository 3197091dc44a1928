/*
 * Home screen that shows either a program listing or a subject listing, chosen by whether a course
 * id is stored in preferences, under a toolbar that holds a course dropdown and a notification
 * badge. onCreate saves the user token from the launching intent, starts GCM registration when
 * Play services allow, builds the toolbar and dropdown, shows the listing and logs a screen view.
 * Preferences are the shared state: tapping a course writes the COURSE_*_NEW keys and refreshes
 * the listing fragment, and back press copies those keys to COURSE_*_RESTORE keys, which the
 * dropdown reads for its label. onResume rebuilds the listing when the stored course differs from
 * the held one, and fetches the notification count.
 */
package com.vallenix.deekshapal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.vallenix.deekshapal.analytics.MixpanelEvents;
import com.vallenix.deekshapal.fragments.ChapterListContainerFragment;
import com.vallenix.deekshapal.fragments.ProgramAndSubjectContainerFragment;
import com.vallenix.deekshapal.gcm.GCMRegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import unnamed.AnalyticsTracker;
import unnamed.ApiRequest;
import unnamed.ApiUrls;
import unnamed.Course;
import unnamed.CountedResponse;
import unnamed.SubjectItem;
import unnamed.TextBundle;
import unnamed.StudyItemModel;
import unnamed.DeviceUtils;
import unnamed.ItemMoveCallback;
import unnamed.AppUtils;
import unnamed.CourseAdapter;

/**
 * Also serves as the ItemMoveCallback for tab reordering, recording each move in tabOrders.
 */
public class ProgramActivity extends BaseActivity implements ItemMoveCallback {

    /**
     * Set from outside through setCourse; while null, onResume reloads the listing whenever a
     * course id is stored.
     */
    private Course course = null;
    private static final String gcmTag = "GCM";
    /**
     * Id of the course the dropdown treats as current; it comes from the restore keys or the first
     * option, changes on each item tap, and is passed to each new CourseAdapter.
     */
    String courseId;
    /**
     * Becomes true the first time the course list gets its touch listener, so later dropdown
     * toggles skip adding another.
     */
    boolean courseListListening;
    private static final int PLAY_SERVICES_REQUEST_CODE = 9000;
    /**
     * Maps a from-position to its last to-position; a repeated move from the same position
     * overwrites the entry.
     */
    HashMap<Integer, Integer> tabOrders = new HashMap<>();

    /**
     * The flags clear the existing task so this activity starts as its root; onCreate reads the
     * token extra back through restoreUserToken.
     */
    public static Intent createIntent(Activity activity, String token) {
        Intent intent = new Intent(activity, ProgramActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("user_token", token);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_home);
        // Runs before the rest of setup so the token from the intent is in preferences, where
        // openProgramSelect later reads it.
        restoreUserToken(getIntent());

        // On a device that cannot resolve the Play services error this calls finish(), while the
        // remaining setup in onCreate still runs.
        startGcmService();
        initToolbar();
        showCourseFragment();
        trackHomeScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: stored id "12" and held course id "7" make courseChanged true; a held course of
        // null with stored id "12" makes shouldReloadCourse true; either way the listing fragment
        // is replaced.
        if (courseChanged() || shouldReloadCourse()) {
            showCourseFragment();
        }

        // Runs on every resume, so the badge is refreshed each time the screen comes back.
        fetchNotificationCount();
    }

    private boolean shouldReloadCourse() {
        return course == null && hasStoredCourse();
    }

    /**
     * True only when both the stored and held ids are non-empty and differ; stored "5" against
     * held "5" gives false, as does a null held course.
     */
    private boolean courseChanged() {
        if (hasStoredCourse()) {
            String storedCourseId = AppUtils.getPreference(this, "COURSE_ID_NEW");
            return (storedCourseId != null && !storedCourseId.isEmpty() && course != null && !course.getCourseId().isEmpty()) && !storedCourseId.equals(course.getCourseId());
        }
        return false;
    }

    /**
     * An empty COURSE_ID_NEW gives the subject listing (newInstance(false)), any other value the
     * program listing (newInstance(true)); both replace the content of frame_container.
     */
    private void showCourseFragment() {
        if (!hasStoredCourse()) {
            showSubjectListing();
        } else {
            showProgramListing();
        }
    }

    private boolean hasStoredCourse() {
        // Any non-empty COURSE_ID_NEW value counts as a stored course.
        return !AppUtils.getPreference(this, "COURSE_ID_NEW").isEmpty();
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return this.course;
    }

    private void trackHomeScreen() {
        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this),
                MixpanelEvents.SCREENVIEWS,
                AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS, "Home Screen/Subject Listing Screen"));
    }

    private void showSubjectListing() {
        ProgramAndSubjectContainerFragment subjectListingFragment = ProgramAndSubjectContainerFragment.newInstance(false);
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, subjectListingFragment, false, 1);
    }

    private void showProgramListing() {
        ProgramAndSubjectContainerFragment programFragment = ProgramAndSubjectContainerFragment.newInstance(true);
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, programFragment, false, 1);

    }


    /**
     * The token is saved only when the extra is present and non-null; an intent without it leaves
     * the previously saved token in place.
     */
    private void restoreUserToken(Intent intent) {
        if (intent.getExtras() != null && intent.hasExtra("user_token")) {
            saveUserToken(intent.getExtras().getString("user_token"));
        }
    }


    private void saveUserToken(String userToken) {
        if (userToken != null) {
            AppUtils.savePreference(this, "user_token", userToken);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = getToolbar();
        configureToolbar(toolbar);
    }

    /**
     * A JSONException from reading the saved courses is only printed, leaving the toolbar without
     * the dropdown label and listener.
     */
    private void configureToolbar(final Toolbar toolbar) {
        toolbar.findViewById(R.id.img_tool_profile).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.rel_notifications_container).setVisibility(View.VISIBLE);
        setProgramSelectVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ColorPrimary));
        try {
            setupCourseSpinner(this, toolbar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startGcmService() {
        if (checkPlayServices()) {
            //Start Service
            Intent intent = new Intent(this, GCMRegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Three outcomes: success returns true; a resolvable error shows the Play services dialog with
     * request code 9000 and returns false; any other error logs, finishes the activity and returns
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_REQUEST_CODE).show();
            } else {
                Log.i(gcmTag, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Looks up whatever fragment sits in frame_container; when none is there, nothing is
     * refreshed. Unlike refreshFragmentFiltered it always shows the loader and sets the last two
     * flags to true.
     */
    public void refreshSubjectFragment(String newCourseId) {
        ProgramAndSubjectContainerFragment programFragment = (ProgramAndSubjectContainerFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (programFragment != null)
            programFragment.refreshSubjectPaging(true, newCourseId, true, true, true);
    }

    public void refreshFragmentFiltered(boolean showLoader, String id) {
        ProgramAndSubjectContainerFragment programFragment = (ProgramAndSubjectContainerFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (programFragment != null)
            programFragment.refreshSubjectPaging(showLoader, id, true, false, false);
    }

    /**
     * Writes the course id and name under the *_TAG keys; a null course writes nothing.
     */
    private void saveCourseSelection(Course course) {
        if (course != null) {
            AppUtils.savePreference(this, "COURSE_ID_TAG", course.getCourseId());
            AppUtils.savePreference(this, "COURSE_NAME_TAG", course.getCourseName());

        }
    }

    /**
     * Appending the add-new option first means courses is never empty, so get(0) always has an
     * element. Example: no saved courses and no restore name gives the label "+ ADD NEW PROGRAM"
     * and courseId "0".
     */
    private void setupCourseSpinner(Context context, final Toolbar toolbar) throws JSONException {
        final List<TextBundle> courses = AppUtils.getSavedCourses(this);
        addNewProgramOption(courses);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.cb_program_select);
        TextBundle firstOption = courses.get(0);
        String restoreName = AppUtils.getPreference(this, "COURSE_NAME_RESTORE");
        String restoreId = AppUtils.getPreference(this, "COURSE_ID_RESTORE");
        // An empty restore name falls back to the first option; otherwise the label and courseId
        // come from the restore keys written by onBackPressed.
        if (restoreName.equals("") || restoreName == null) {
            checkBox.setText(firstOption.getSecond());
            courseId = firstOption.getFirst();
        } else {
            checkBox.setText(restoreName);
            courseId = restoreId;
        }

        // The checkbox works as the dropdown toggle: each change of its checked state rebuilds the
        // list and opens or collapses it.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setupCourseList(toolbar, checkBox, isChecked, courses);
            }
        });
    }

    /**
     * Id "0" is the marker the item click checks to open program selection instead of switching
     * course.
     */
    private void addNewProgramOption(List<TextBundle> courses) {
        courses.add(new TextBundle("0", "+ ADD NEW PROGRAM", "", "", ""));
    }

    /**
     * Each call attaches a new CourseAdapter built with the current courseId, so the list reflects
     * the latest selection when reopened.
     */
    private void setupCourseList(Toolbar toolbar, final CheckBox checkBox, final boolean isChecked, final List<TextBundle> courses) {
        List<TextBundle> itemList = new ArrayList<>();
        TextView enrollments = (TextView) findViewById(R.id.tv_your_enrollments);
        CourseAdapter courseAdapter = new CourseAdapter(courses, courseId);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recylerview_header_courses);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(courseAdapter);

        // Opening hides the toolbar icons and the fragment's study and test tabs, then shows the
        // enrollments label and course list.
        if (isChecked) {
            setToolbarIconsVisibility(View.GONE);
            ProgramAndSubjectContainerFragment fragment = (ProgramAndSubjectContainerFragment) getSupportFragmentManager().findFragmentByTag(ProgramAndSubjectContainerFragment.class.getName());
            if (fragment != null) {
                fragment.setStudyTabVisibility(View.GONE);
                fragment.hideTestTab();

            }
            enrollments.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            // The toolbar expands to half the screen height minus 50 px and the list takes half of
            // that; with heightPixels 1920 the toolbar is 910 px and the list 455 px.
            lp.height = (this.getResources().getDisplayMetrics().heightPixels / 2) - 50;
            toolbar.setLayoutParams(lp);

            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = ((this.getResources().getDisplayMetrics().heightPixels / 2) - 50) / 2;
            recyclerView.setLayoutParams(params);

        } else {
            // Closing restores the icons, tabs and toolbar height through resetCourseList.
            resetCourseList();
        }

        // The dropdown opens and closes many times; its list gets the item listener once.
        if (courseListListening) {
            return;
        }
        // Because the listener is added only on the first call, the courses list and isChecked it
        // captures are those of that call, and that isChecked is what is later passed as the
        // loader flag.
        courseListListening = true;
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), recyclerView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The entry with id "0" is the "add new program" option
                        if (courses.get(position).getFirst().equals("0")) {
                            // The activity finishes and then starts program selection;
                            // openProgramSelect clears the restore keys before starting it.
                            finish();
                            openProgramSelect();
                        } else {
                            courseId = courses.get(position).getFirst();
                            checkBox.setText(courses.get(position).getSecond());
                            // These five keys are what hasStoredCourse, courseChanged and
                            // onBackPressed read, so a tapped course becomes the stored course at
                            // once.
                            AppUtils.savePreference(ProgramActivity.this, "COURSE_ID_NEW", courses.get(position).getFirst());
                            AppUtils.savePreference(ProgramActivity.this, "COURSE_NAME_NEW", courses.get(position).getSecond());
                            AppUtils.savePreference(ProgramActivity.this, "COURSE_PRICE_NEW", courses.get(position).getThird());
                            AppUtils.savePreference(ProgramActivity.this, "COURSE_SUBSCRIPTION_NEW", courses.get(position).getFourth());
                            AppUtils.savePreference(ProgramActivity.this, "COURSE_EXAM_TYPE", courses.get(position).getFifth());
                            refreshFragmentFiltered(isChecked, courses.get(position).getFirst());
                            // Unchecking fires the checkbox listener, which collapses the dropdown
                            // through resetCourseList.
                            checkBox.setChecked(false);
                        }

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );

    }

    /**
     * Reverses the open state of the dropdown: wrap-content toolbar height, hidden list, and the
     * fragment's tabs shown again with the first tab selected.
     */
    public void resetCourseList() {
        setToolbarIconsVisibility(View.VISIBLE);
        TextView enrollments = (TextView) findViewById(R.id.tv_your_enrollments);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recylerview_header_courses);
        enrollments.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        Toolbar toolbar = getToolbar();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        toolbar.setLayoutParams(lp);
        // make study tabs visible
        ProgramAndSubjectContainerFragment fragment = (ProgramAndSubjectContainerFragment) getSupportFragmentManager().findFragmentByTag(ProgramAndSubjectContainerFragment.class.getName());
        if (fragment != null) {
            fragment.setStudyTabVisibility(View.VISIBLE);
            fragment.updateTestTabVisibility();
            fragment.selectTab(0, false);
        }
    }

    /**
     * A null subject does nothing; otherwise the dropdown is closed first and the chapter list is
     * shown through the fragment manager under the tag "chapterListingFragment".
     */
    public void showChapterList(SubjectItem subject, boolean isTestTopicListingFragment) {
        if (subject != null) {
            final CheckBox checkBox = (CheckBox) findViewById(R.id.cb_program_select);
            checkBox.setChecked(false);
            ChapterListContainerFragment chapterListContainerFragment = ChapterListContainerFragment.newInstance(subject, isTestTopicListingFragment);
            if (chapterListContainerFragment != null) {
                chapterListContainerFragment.show(getSupportFragmentManager(), "chapterListingFragment");
            }
        }
    }

    /**
     * Replaces the course's tutors with a list built from resources for its id; a null course is
     * ignored.
     */
    public void attachTutorTypes(Course course) {
        if (course != null) {
            course.setTutors(createTutorTypes(course.getCourseId()));
        }
    }

    /**
     * A GET to the notification count URL; when the response and its data are present, the count
     * both updates the toolbar badge and is saved as a string preference.
     */
    private void fetchNotificationCount() {
        DeviceUtils.sendRequest(ApiUrls.notificationCountUrl(), Request.Method.GET, new DeviceUtils.ResponseListener() {
            @Override
            public void onResponse(ApiRequest response) {
                if (ProgramActivity.this != null || !ProgramActivity.this.isFinishing()) {
                    CountedResponse countedResponse = (CountedResponse) response.getResponse();

                    if (countedResponse != null) {
                        if (countedResponse.getData() != null) {
                            ProgramActivity.this.setNotificationCount(countedResponse.getData().getCount());
                            saveNotificationCount(countedResponse.getData().getCount());
                        }
                    }
                }
            }
        });
    }

    private void saveNotificationCount(int count) {
        AppUtils.savePreference(ProgramActivity.this, "notification_count_tag", String.valueOf(count));
    }

    /**
     * Builds one model per tutor_type entry, with the index as id and the tutor_fragment_order
     * value at the same index as priority, so the order array needs at least as many entries.
     * Every model gets the same first-page subjects URL for the course.
     */
    private List<StudyItemModel> createTutorTypes(String courseId) {
        List<StudyItemModel> tutors = new ArrayList<StudyItemModel>();
        String[] tutorTypes = getResources().getStringArray(R.array.tutor_type);
        int[] typeOrders = getResources().getIntArray(R.array.tutor_fragment_order);
        for (int i = 0; i < tutorTypes.length; i++) {
            StudyItemModel model = new StudyItemModel();
            model.setItemId(i);
            model.setItemTitle(tutorTypes[i]);
            model.setItemPriority(typeOrders[i]);
            model.setItemUrl(ApiUrls.subjectsPagedUrl(courseId, 1, ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1));

            tutors.add(model);
        }

        return tutors;
    }

    @Override
    public int getMovedPosition(int position) {
        // Only positions passed to onItemMove as fromPosition have an entry in tabOrders.
        return tabOrders.get(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Only the moved position is recorded; entries for positions shifted by the move are left
        // as they were.
        tabOrders.put(fromPosition, toPosition);
    }

    /**
     * Clearing the restore keys means the dropdown falls back to its first option the next time it
     * is set up.
     */
    private void openProgramSelect() {
        String userToken = AppUtils.getPreference(this, "user_token");
        clearRestoreCourse(this);
        Intent intent = ProgramSelectActivity.createIntent(this, userToken, true);
        startActivity(intent);
    }

    private void clearRestoreCourse(Context context) {
        AppUtils.removePreference(context, "COURSE_NAME_RESTORE");
        AppUtils.removePreference(context, "COURSE_ID_RESTORE");
    }

    /**
     * After the default back handling, the current COURSE_*_NEW values are copied to the matching
     * restore keys, whose name and id setupCourseSpinner reads to label the dropdown next time.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String oldId = AppUtils.getPreference(this, "COURSE_ID_NEW");
        String oldName = AppUtils.getPreference(this, "COURSE_NAME_NEW");
        String oldPrice = AppUtils.getPreference(this, "COURSE_PRICE_NEW");
        String oldSubscription = AppUtils.getPreference(this, "COURSE_SUBSCRIPTION_NEW");
        String oldExamType = AppUtils.getPreference(this, "COURSE_EXAM_TYPE");
        AppUtils.savePreference(this, "COURSE_ID_RESTORE", oldId);
        AppUtils.savePreference(this, "COURSE_NAME_RESTORE", oldName);
        AppUtils.savePreference(this, "COURSE_PRICE_RESTORE", oldPrice);
        AppUtils.savePreference(this, "COURSE_SUBSCRIPTION_RESTORE", oldSubscription);
        AppUtils.savePreference(this, "COURSE_EXAM_RESTORE", oldExamType);

    }

    /**
     * Turns raw touches on a RecyclerView into item click and long-click callbacks, using a
     * GestureDetector to tell taps from other gestures.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes the detector report a tap on its up event, which
                    // is what onInterceptTouchEvent checks before reporting a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector's own timing, so the child is found from
                    // the point where the press began.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Every event is fed to the detector, but a click is reported only when it recognises
            // a tap and a child view lies under the finger.
            if(childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildPosition(childView));
            }
            // Returning false never takes over the gesture, so the RecyclerView keeps scrolling
            // normally and onTouchEvent below is not called for this listener.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Receives the adapter position of the tapped or long-pressed child view.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
