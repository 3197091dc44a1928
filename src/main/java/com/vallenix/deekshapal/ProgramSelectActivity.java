/*
 * Lets the user pick programs from a server list, enrolls the chosen ones and then opens
 * ProgramActivity. onCreate reads the launch extras, starts GCM registration when Play services
 * are usable and requests the course list; that callback chains into a request for enrolled
 * programs, and showCourseList fills the adapter only once both answers are in. A selection is
 * kept in preferences: the first chosen course goes under the *_NEW keys, and the whole set goes
 * under COURSE_NAME_LIST_TAG as Gson JSON, which checkSavedCourses uses on later launches to skip
 * the screen. The enrollDataRequested flag, taken from the intent, decides whether a saved or
 * enrolled selection bypasses the list or keeps it open for editing.
 */
package com.vallenix.deekshapal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.vallenix.deekshapal.analytics.MixpanelEvents;
import com.vallenix.deekshapal.gcm.GCMRegistrationIntentService;
import com.vallenix.deekshapal.utility.UrlType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AnalyticsTracker;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiUrls;
import unnamed.ApiResponse;
import unnamed.Course;
import unnamed.CourseListModel;
import unnamed.StudyItemModel;
import unnamed.TextBundle;
import unnamed.TransactionListModel;
import unnamed.TransactionModel;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ProgramListAdapter;

public class ProgramSelectActivity extends AppCompatActivity {
    private ProgramListAdapter courseAdapter;
    private RecyclerView coursesRecyclerView;
    private RelativeLayout continueLayout;
    private ImageView closeButton;
    private TextView continueButton;
    /**
     * Holds the adapter's programs; it is re-read on each run of loadCourses.
     */
    List<Course> courseList;
    /**
     * Comes from the "get_enroll_data" extra. When true, the list stays on screen even if a
     * selection was saved earlier. openProgramActivity resets it to false.
     */
    private boolean enrollDataRequested;
    /**
     * These five lists are parallel and are rebuilt by loadCourses on each run, so index i in each
     * list belongs to the same checked course.
     */
    ArrayList<String> courseIds;
    ArrayList<String> courseNames;
    ArrayList<String> coursePrices;
    ArrayList<String> courseSubscriptions;
    ArrayList<String> courseExamTypes;
    /**
     * Maps each checked course id to its name; if two courses share an id, the later name wins.
     */
    HashMap<String, String> courseIdToName;
    private Tracker analyticsTracker;


    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int playServicesRequestCode = 9000;
    private static final String gcmTag = "GCM";

    /**
     * The flags clear any existing task, so this activity starts a fresh one and Back cannot
     * return to earlier screens. readIntentExtras reads back both extras.
     */
    public static Intent createIntent(Activity activity, String userToken, boolean getEnrollData) {
        Intent intent = new Intent(activity, ProgramSelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("user_token", userToken);
        intent.putExtra("get_enroll_data", getEnrollData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program_select);

        //Get Tracker
        DeekshapalApplication application = (DeekshapalApplication) getApplication();
        analyticsTracker = application.getTracker();

        coursesRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_courses);
        continueLayout = (RelativeLayout) findViewById(R.id.rel_tv_include_continue);
        closeButton = (ImageView) findViewById(R.id.header_close_enroll);
        continueButton = (TextView) findViewById(R.id.tv_recyler_view_continue);

        // The adapter must exist before setupRecyclerView attaches it and before showCourseList
        // fills it.
        courseAdapter = new ProgramListAdapter(this);

        // This has to run before checkSavedCourses, because enrollDataRequested decides whether a
        // saved selection short-circuits the screen.
        readIntentExtras(getIntent());
        startGcmService();
        setupToolbar();
        trackScreenView();
        setupRecyclerView();
        // The course request reports through a callback. checkSavedCourses runs right after it is
        // sent and may open ProgramActivity and finish this one.
        fetchCourses();
        checkSavedCourses();

        setupCloseButton();
        setupContinueButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A non-empty COURSE_NAME_LIST_TAG means a selection was stored earlier. Unless enroll data
     * was requested, the stored course is restored and the user goes straight to ProgramActivity.
     */
    private void checkSavedCourses() {
        String courseListTag = AppUtils.getPreference(this, "COURSE_NAME_LIST_TAG");
        if (!enrollDataRequested && !courseListTag.equals("")) {
            saveSelectedCourse();
            openProgramActivity();

        }

    }



    /**
     * Expects at least one saved bundle, because get(0) is called on the list; the only caller
     * runs it just when COURSE_NAME_LIST_TAG is non-empty. The first bundle fills the *_NEW keys.
     */
    private void saveSelectedCourse() {
        List<TextBundle> selectedCoursesList = AppUtils.getSavedCourses(this);

        TextBundle bundle = selectedCoursesList.get(0);

        AppUtils.savePreference(this, "COURSE_ID_NEW", bundle.getFirst());
        AppUtils.savePreference(this, "COURSE_NAME_NEW", bundle.getSecond());
        AppUtils.savePreference(this, "COURSE_PRICE_NEW", bundle.getThird());
        AppUtils.savePreference(this, "COURSE_SUBSCRIPTION_NEW", bundle.getFourth());
        AppUtils.savePreference(this, "COURSE_EXAM_TYPE", bundle.getFifth());

        // A non-empty COURSE_ID_RESTORE overrides the saved bundle, so all five *_RESTORE values
        // replace what was just written.
        String fromSavedCourseId = AppUtils.getPreference(this, "COURSE_ID_RESTORE");
        String fromSavedCourseName = AppUtils.getPreference(this, "COURSE_NAME_RESTORE");
        String fromSavedCoursePrice = AppUtils.getPreference(this, "COURSE_PRICE_RESTORE");
        String fromSavedCourseSubscription = AppUtils.getPreference(this, "COURSE_SUBSCRIPTION_RESTORE");
        String fromSavedCourseExamType = AppUtils.getPreference(this, "COURSE_EXAM_RESTORE");

        if (!fromSavedCourseId.equals("") && fromSavedCourseId != null) {
            AppUtils.savePreference(this, "COURSE_ID_NEW", fromSavedCourseId);
            AppUtils.savePreference(this, "COURSE_NAME_NEW", fromSavedCourseName);
            AppUtils.savePreference(this, "COURSE_PRICE_NEW", fromSavedCoursePrice);
            AppUtils.savePreference(this, "COURSE_SUBSCRIPTION_NEW", fromSavedCourseSubscription);
            AppUtils.savePreference(this, "COURSE_EXAM_TYPE", fromSavedCourseExamType);
        }
    }

    /**
     * Closing skips enrollment and opens ProgramActivity with whatever selection is already
     * stored.
     */
    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProgramActivity();
            }
        });
    }

    /**
     * ProgramActivity opens only after the enroll call that loadCourses triggers succeeds, not
     * directly from this tap.
     */
    private void setupContinueButton() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCourses();

            }
        });
    }

    /**
     * This builds five parallel lists from the checked courses in adapter order, so index i in
     * each list describes the same course. For example, if courses 2 and 5 are selected, every
     * list has two entries, course 2's values first.
     */
    private void loadCourses() {
        courseList = courseAdapter.getPrograms();
        // Sends a Google Analytics screen-view hit, then an event with category Action and action
        // Share.
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());


        trackShareEvent();

        courseNames = new ArrayList<>();
        courseIds = new ArrayList<>();
        coursePrices = new ArrayList<>();
        courseSubscriptions = new ArrayList<>();
        courseExamTypes = new ArrayList<>();
        courseIdToName = new HashMap<>();

        for (int i = 0; i < courseList.size(); i++) {

            Course course = courseList.get(i);
            if (course.isChecked()) {

                courseNames.add(course.getCourseName());
                courseIds.add(course.getCourseId());
                coursePrices.add(course.getPrice());
                courseSubscriptions.add(course.getSubscription());
                courseExamTypes.add(course.getExamType());
                courseIdToName.put(course.getCourseId(),course.getCourseName());
            }
        }

        // The old list is cleared before storing. If nothing is checked, courseIds is empty and
        // storeCourses writes nothing, so COURSE_NAME_LIST_TAG stays removed and no enroll request
        // goes out.
        clearCachedCourses(this);
        storeCourses(courseIds, courseNames, coursePrices, courseSubscriptions, courseExamTypes);

    }

    private void trackShareEvent() {
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
    }

    /**
     * Finishing removes this screen from the back stack, so returning from ProgramActivity does
     * not show the picker again.
     */
    private void openProgramActivity() {
        enrollDataRequested = false;
        Intent intent = new Intent(ProgramSelectActivity.this, ProgramActivity.class);
        startActivity(intent);
        finish();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        coursesRecyclerView.setLayoutManager(layoutManager);
        coursesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        coursesRecyclerView.setAdapter(courseAdapter);
    }


    /**
     * Fetches courses from the server
     */
    private void fetchCourses() {
        showProgress("");
        String url = ApiUrls.endpointFor(UrlType.COURSE);

        ApiRequest request = new ApiRequest();

        request.setUrl(url);

        request.setMethod(Request.Method.GET);

        // handleCourseResponse casts getResponse() back to CourseListModel on success.
        request.setResponse(new CourseListModel());

        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleCourseResponse(response);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * A status of 0 counts as success and moves on to the enrolled-programs request, which keeps
     * the progress view up. On failure, a server error body gives a toast with its errorMessage
     * detail. Without an error body the retry panel appears, and with no response object only the
     * progress view is hidden.
     */
    private void handleCourseResponse(ApiRequest response) {
        AppUtils.log(response.getMessage());
        if (response.getStatus() == 0) {
            CourseListModel courseListModel = (CourseListModel) response.getResponse();
            DeviceUtils.handleErrorCode(this, response.getStatus());
            fetchEnrolledCourses(courseListModel);
        } else {
            String message = response.getMessage();
            ApiResponse baseResponse = response.getResponse();

            if (baseResponse != null) {
                if (baseResponse.getError() != null) {
                    // The empty-string concatenation turns a missing errorMessage entry into the
                    // text "null".
                    message = "" + baseResponse.getError().getDetails().get("errorMessage");
                    DeviceUtils.handleErrorCode(this, baseResponse.getError().getCode());
                    AppUtils.showToast(this, message);
                } else {
                    showError(response);
                }
            }

            hideProgress();
        }

    }

    /**
     * The five lists must be parallel and of equal length, as loadCourses builds them. Example:
     * ids [a, b] write a's values to the *_NEW keys and produce two TextBundles, a's first,
     * serialized as one JSON array.
     */
    private void storeCourses(ArrayList<String> courseIdSet, ArrayList<String> courseNameSet, ArrayList<String> coursePriceSet,
                              ArrayList<String> courseSubscriptionSet, ArrayList<String> courseExamTypeSet) {
        if (!courseIdSet.isEmpty()){
            AppUtils.savePreference(this, "COURSE_ID_NEW", courseIdSet.get(0));
            AppUtils.savePreference(this, "COURSE_NAME_NEW", courseNameSet.get(0));
            AppUtils.savePreference(this, "COURSE_PRICE_NEW", coursePriceSet.get(0));
            AppUtils.savePreference(this, "COURSE_SUBSCRIPTION_NEW", courseSubscriptionSet.get(0));
            AppUtils.savePreference(this, "COURSE_EXAM_TYPE", courseExamTypeSet.get(0));

            List<TextBundle> textBundles = new ArrayList<>();
            for (int i = 0; i <courseIdSet.size(); i++){
                textBundles.add(new TextBundle(courseIdSet.get(i), courseNameSet.get(i), coursePriceSet.get(i), courseSubscriptionSet.get(i),
                        courseExamTypeSet.get(i)));
            }
            // Gson skips final, transient and static fields, so only the non-final instance fields
            // of TextBundle appear in the stored JSON.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .create();
            String jsonString = gson.toJson(textBundles);
            String courseBundleName = "COURSE_NAME_LIST_TAG";
            AppUtils.savePreference(this, courseBundleName, jsonString);
            // This passes the courseIds field, which is the same list loadCourses handed in as
            // courseIdSet.
            enrollCourses(courseIds);
        }
    }

    private void clearCachedCourses(Context context) {
        AppUtils.removePreference(context, "COURSE_ID_LIST_TAG");
        AppUtils.removePreference(context, "COURSE_NAME_LIST_TAG");
    }

    /**
     * Builds one StudyItemModel per tutor_type entry. Its priority comes from tutor_fragment_order
     * at the same index, so that array must be at least as long as tutor_type or indexing throws.
     */
    private List<StudyItemModel> buildTutorList(String courseId) {
        List<StudyItemModel> tutorList = new ArrayList<>();

        String[] tutorStrings = getResources().getStringArray(R.array.tutor_type);
        int[] tutorsOrderStrings = getResources().getIntArray(R.array.tutor_fragment_order);

        for (int i = 0; i < tutorStrings.length; i++) {
            StudyItemModel studyItem = new StudyItemModel();

            studyItem.setItemId(i);
            studyItem.setItemTitle(tutorStrings[i]);
            studyItem.setItemPriority(tutorsOrderStrings[i]);

            // The URL does not depend on i, so every item gets the same first-page subjects URL
            // for courseId.
            String url = ApiUrls.subjectsPagedUrl(courseId, 1,
                    ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1);
            studyItem.setItemUrl(url);

            tutorList.add(studyItem);
        }
        return tutorList;
    }

    private void showError(ApiRequest response) {
        showRetry(response);
    }

    /**
     * Show retry.
     *
     * @param response the response
     */
    private void showRetry(final ApiRequest response) {
        // The retry button re-sends the same ApiRequest, so its original callback runs again and
        // the flow resumes at the step that failed. A null response shows nothing.
        if (response != null) {
            FrameLayout retryContainer = (FrameLayout) findViewById(R.id.retry_frame_container);

            retryContainer.setVisibility(View.VISIBLE);

            TextView errorMessage = (TextView) retryContainer.findViewById(R.id.tv_error_msg);
            // Concatenation shows "null" when the request carries no message.
            errorMessage.setText("" + response.getMessage());

            retryContainer.findViewById(R.id.img_retry_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRetry();
                    showProgress("Loading...");
                    retryFetch(response);
                }
            });
        }
    }

    /**
     * Hide retry.
     */
    private void hideRetry() {
        findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
    }

    private void retryFetch(ApiRequest response) {
        ApiClient client = new ApiClient();
        // A server error put its error body in place of the model the answer is parsed into.
        response.setResponse(response.getFirstResponse());

        client.execute(response);
    }

    /**
     * A null model or course list returns without rendering. Example: with three courses and
     * keepFirstCourse false, the first is dropped and two are shown; a single course is always
     * kept.
     */
    private void handleCourseData(CourseListModel courseList, List<TransactionModel> transactionList) {
        if (courseList == null || courseList.getCourses() == null) {
            return;
        }

        List<Course> list = courseList.getCourses();

        if (list.size() >= 2 && !AppUtils.keepFirstCourse) {
            removeFirstCourse(list);
        }

        showCourseList(courseList.getCourses(), transactionList);

    }


    private void showCourseList(List<Course> courseList, List<TransactionModel> transactionList) {
        if (courseAdapter == null) {
            return;
        }
        // There are three outcomes. With enrolled transactions, no saved list and no enroll-data
        // request, the list is hidden and loadCourses runs at once, enrolling whatever the adapter
        // reports as checked. With transactions otherwise, the list stays visible. With no
        // transactions, the list is shown for a manual choice.
        if (!transactionList.isEmpty()) {


            String courseListTag = AppUtils.getPreference(this, "COURSE_NAME_LIST_TAG");
            if (!enrollDataRequested && courseListTag.equals("")) {
                coursesRecyclerView.setVisibility(View.GONE);
                courseAdapter.setData(courseList, continueLayout, closeButton, transactionList, false);
                loadCourses();
                hideProgress();
            } else {
                courseAdapter.setData(courseList, continueLayout, closeButton, transactionList, true);
                if (enrollDataRequested) {

                    // The continue bar is forced visible only for an enroll-data request, so the
                    // user can submit an edited selection.
                    continueLayout.setVisibility(View.VISIBLE);
                }
                hideProgress();
            }
        } else {
            courseAdapter.setData(courseList, continueLayout, closeButton, transactionList, true);
            hideProgress();
        }

    }

    /**
     * The size check repeats the caller's check, so the list is never emptied by this call.
     */
    private void removeFirstCourse(List<Course> courseList) {
        if (courseList == null) {
            return;
        }
        if (courseList.size() > 1) {
            courseList.remove(0);
        }
    }

    /**
     * Reads values from the intent extras if present and persists them.
     *
     * @param intent the launching intent
     */
    private void readIntentExtras(Intent intent) {
        // getExtras is null when the intent has no extras; enrollDataRequested then keeps its
        // default of false.
        if (intent.getExtras() != null) {

            if (intent.hasExtra("user_token")) {
                String userToken = intent.getExtras().getString("user_token");
                saveUserToken(userToken);
            }

            if (intent.hasExtra("get_enroll_data")) {
                enrollDataRequested = intent.getExtras().getBoolean("get_enroll_data");
            }
        }
    }

    /**
     * A null token leaves any stored token unchanged. The result is always false, and onCreate's
     * path does not read it.
     */
    private boolean saveUserToken(String userToken) {
        if (userToken != null) {
            AppUtils.savePreference(this, "user_token", userToken);
        }
        return false;
    }

    private void startGcmService() {
        // GCM registration starts only when checkPlayServices reports SUCCESS.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, GCMRegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Checks if play services is available or not.
     *
     * @return true, if successful
     */
    private boolean checkPlayServices() {
        // For a resolvable error, it shows Google's dialog and returns false while the activity
        // stays open. For an unresolvable one, it logs and calls finish, but onCreate still runs
        // its remaining setup after this returns.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode))
                apiAvailability.getErrorDialog(this, resultCode, playServicesRequestCode).show();
            else {
                Log.i(gcmTag, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Logs a Mixpanel screen-view event with a fixed screen label.
     */
    private void trackScreenView(){
        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this), MixpanelEvents.SCREENVIEWS,
                AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS,
                        "Home Screen/Subject Listing Screen"));

    }

    private void setupToolbar() {
        setupCollapsingToolbar();
    }

    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // hiding & showing the title when toolbars expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The scroll range is read on the first offset callback and then cached for later
            // callbacks.
            int scrollRange = -1;
            boolean titleShown = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded to -scrollRange when collapsed, so the
                // sum is zero only when fully collapsed. Example: with a range of 300, an offset
                // of -300 shows the app name, and any later offset such as -299 blanks it again.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    titleShown = true;
                } else if (titleShown) {
                    collapsingToolbar.setTitle(" ");
                    titleShown = false;
                }
            }
        });
    }


    private void showProgress(String message) {


        findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
    }

    /**
     * IS_COURSE_ENROLLING is set to true before sending and cleared only by a successful enroll,
     * so any failure leaves it true. The ids travel as one JSON-array string under program_id,
     * using API version 3.
     */
    private void enrollCourses(final List<String> courseIdSet) {

        try{
            showProgress("");
            String url = ApiUrls.enrollUrl();

            AppUtils.savePreference(getApplicationContext(), "IS_COURSE_ENROLLING", true);
            Map<String,String> params = new HashMap<String, String>();
            params.put("program_id", joinProgramIds(courseIdSet));

            ApiRequest enrollRequest = new ApiRequest();
            enrollRequest.setUrl(url);
            enrollRequest.setMethod(Request.Method.POST);
            enrollRequest.setResponse(new ApiResponse());
            enrollRequest.setParams(params);
            enrollRequest.setApiVersion(3);
            enrollRequest.setCallback(new ApiClient.RequestCallback() {
                @Override
                public void onResponse(ApiRequest response) {
                    handleEnrollResponse(response);
                }
            });

            new ApiClient().execute(enrollRequest);
        }
        catch(JSONException e){
            String message = "Exception genrated for enrolling the courses";
            AppUtils.showToast(getApplicationContext(), message);
        }
    }

    /**
     * Only status 0 together with isSuccess opens ProgramActivity. Every other outcome shows a
     * toast and leaves the user on this screen. The progress view is hidden in all cases.
     */
    private void handleEnrollResponse(ApiRequest response) {
        if(response.getStatus() == 0){
            ApiResponse res = response.getResponse();
            if(res.isSuccess()){
                AppUtils.savePreference(getApplicationContext(), "IS_COURSE_ENROLLING", false);
                openProgramActivity();
            }
            else{
                String message = "Error in enrolling the course";
                AppUtils.showToast(getApplicationContext(), message);
            }
        }
        else{
            String message = response.getMessage();
            ApiResponse baseResponse = response.getResponse();
            if(baseResponse != null && baseResponse.getError() != null ){
                message = "" + baseResponse.getError().getDetails().get("errorMessage");
            }
            AppUtils.showToast(getApplicationContext(), message);
        }
        hideProgress();
    }

    /**
     * Example: ["12", "7"] becomes the text ["12","7"], with duplicates and order kept. A null
     * list returns null.
     */
    public String joinProgramIds(List<String> programIds) throws  JSONException{

        if (programIds == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();

        for(String programId: programIds){
            jsonArray.put(programId);
        }

        return String.valueOf(jsonArray);
    }

    /**
     * The course list is captured by the callback so that both answers meet in
     * handleEnrolledResponse. A retry re-sends this request with the same captured list.
     */
    private void fetchEnrolledCourses(final CourseListModel courseList) {
        showProgress("");

        String url = ApiUrls.enrolledProgramsUrl();

        ApiRequest request = new ApiRequest();

        request.setUrl(url);

        request.setMethod(Request.Method.GET);

        request.setResponse(new TransactionListModel());

        request.setApiVersion(3);

        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleEnrolledResponse(response, courseList);
            }
        });

        new ApiClient().execute(request);
    }
    private void handleEnrolledResponse(ApiRequest response, CourseListModel courseList){
        AppUtils.log(response.getMessage());
        if (response.getStatus() == 0) {
            List<TransactionModel> transactionList = null;
            TransactionListModel transactionListModel = (TransactionListModel) response.getResponse();

            // A body without the "subscribed" list counts as no enrolments.
            transactionList = transactionListModel != null && transactionListModel.getTransactions() != null
                    ? transactionListModel.getTransactions() : new ArrayList<TransactionModel>();
            handleCourseData(courseList, transactionList);
        } else {
            // On failure, the toast is followed by the retry panel, whose button repeats this
            // enrolled-programs request rather than the course fetch.
            String message = "Error in fetching enrolled courses";
            AppUtils.showToast(getApplicationContext(), message);
            hideProgress();
            showError(response);
        }
    }
}
