/*
 * Shows a subject's chapters and tests in an expandable list, filled by a two-step request chain:
 * first the user's test records, then page 1 of the subject's test or chapter listing. The listing
 * is flattened into chapterKeys and keyToTest and passed, along with tests, to ChapterListAdapter.
 * Free subjects (level 1) load a TestListModel that becomes one mock-test group. Other subjects
 * load a SubjectDetailsModel whose chapters become groups, plus a comprehensive-test group when
 * tests exist, and further pages are fetched as the list scrolls. A separate subscription-status
 * request, swipe refreshes and a download broadcast adjust the lock state and redraw the list.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.SusbscriptionActivity;
import com.vallenix.deekshapal.TestActivity;
import com.vallenix.deekshapal.models.TestModel;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ApiResponse;
import unnamed.Pagination;
import unnamed.ChapterListAdapter;
import unnamed.ChapterModel;
import unnamed.ChapterSectionModel;
import unnamed.SubjectDetailsModel;
import unnamed.SubjectItem;
import unnamed.SubscriptionModel;
import unnamed.TestAnswerModel;
import unnamed.TestListModel;
import unnamed.UserTests;
import unnamed.VolleySingleton;

public class ChapterTestListingFragment extends DialogFragment implements ChapterListAdapter.OnTestClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys written by newInstance and read back in readArguments.
     */
    private static final String SUBJECT_EXTRA_KEY = "subject_extra";
    private static final String CHAPTER_CATEGORY_KEY = "chapter_category";
    private View rootView;
    private ExpandableListView chapterList;
    private ProgressDialog progressDialog;
    private SubjectItem subject;
    private List<ChapterSectionModel> chapters;
    /**
     * Group order of the list, holding one chapter id as text per group; null means there is
     * nothing to show, and refreshEmptyState turns that into the empty view.
     */
    private List<String> chapterKeys;
    /**
     * Maps each key in chapterKeys to its ChapterModel; ensureLists and clearCachedLists create
     * and drop it together with chapterKeys.
     */
    private HashMap<String, ChapterModel> keyToTest = null;
    /**
     * The user's test records from the user-tests request, passed to the adapter and to
     * TestActivity.
     */
    private List<TestAnswerModel> tests = null;
    private ChapterListAdapter adapter;
    /**
     * Tab category; only allChaptersTab reloads on resume and loads more pages on scroll.
     */
    private int category;
    private boolean isFreeSubject;
    /**
     * isSubscribed comes from the stored course preference, while subscriptionStatusArg comes from
     * the arguments and is used only when the subscription-status request fails.
     */
    boolean isSubscribed, subscriptionStatusArg;
    /**
     * Number of leading groups that open without a subscription; resolveTestType sets it before
     * the adapter is built.
     */
    private int unlockedCount = 1;
    private ScrollState scrollState = new ScrollState();
    /**
     * Index of the open group, or -1 when none is open; selectChapter uses it to keep a single
     * group open.
     */
    private int expandedGroup = -1;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set in onPause; requests started while it is true skip the loading overlay.
     */
    private boolean isPaused;
    /**
     * Set by requestUserTestStatus and cleared at the end of onTestListingResult, or when the
     * user-tests request fails. onRefresh ignores swipes while it is true.
     */
    boolean isRequesting;
    /**
     * Course details read from preferences by loadCourseInfo.
     */
    String courseId, courseName, coursePrice, subscriptionStatusText, examType;

    /**
     * The subject is cast to Parcelable, so an item that is not Parcelable at runtime throws
     * ClassCastException here.
     */
    public static ChapterTestListingFragment newInstance(SubjectItem subjectItem, int category, boolean isSubscribed) {
        ChapterTestListingFragment chapterFragment = new ChapterTestListingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUBJECT_EXTRA_KEY, (Parcelable) subjectItem);
        bundle.putInt(CHAPTER_CATEGORY_KEY, category);
        bundle.putBoolean("subscription_status_extra", isSubscribed);
        chapterFragment.setArguments(bundle);
        return chapterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chapter_listing, container, false);
        // bindViews looks up every view through rootView, so rootView must be assigned first.
        bindViews();
        loadCourseInfo();
        return rootView;
    }

    private void loadCourseInfo() {
        courseId = AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
        courseName = AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW");
        coursePrice = AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW");
        subscriptionStatusText = AppUtils.getPreference(getActivity(), "COURSE_SUBSCRIPTION_NEW");
        examType = AppUtils.getPreference(getActivity(), "COURSE_EXAM_TYPE");
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
        // null preference counts as not subscribed.
        isSubscribed = Boolean.parseBoolean(subscriptionStatusText);
    }

    /**
     * Free subjects unlock no groups by count. Paid subjects unlock two groups when examType is
     * "0" and one otherwise, so examType must be non-null for them. For example, examType "0"
     * gives 2, so groups 0 and 1 open, while a click on group 2 is sent to the subscription screen
     * when the gated click handler is installed.
     */
    private void resolveTestType() {
        if (isFreeSubject) {
            unlockedCount = 0;
        } else {
            if (examType.equals("0")) {
                unlockedCount = 2;
            } else {
                unlockedCount = 1;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // readArguments must run first, because resolveTestType needs isFreeSubject and
        // setupAdapter passes both isFreeSubject and unlockedCount into the adapter. bindAdapter
        // also reads subject, so the arguments must carry one.
        readArguments(getArguments());
        resolveTestType();
        setupAdapter();
        bindAdapter(false);
    }

    private void bindViews() {
        TextView emptyText = (TextView) rootView.findViewById(R.id.tv_empty_fav);
        emptyText.setText(getString(R.string.empty_tests));
        chapterList = (ExpandableListView) rootView.findViewById(R.id.expandable_chapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * value is the stored subscription flag and value1 is the enrolment or server subscription
     * flag. When value is true, a click handler is installed. With value1 true, every group click
     * installs the expand, collapse and scroll listeners and lets the click go on. With value1
     * false, only groups below unlockedCount do; other clicks go to the subscription screen. When
     * value is false, no click handler is set here and the listeners are installed at once. The
     * setters replace earlier listeners, so repeated calls do not stack them.
     */
    private void setGroupClickListener(final boolean value, final boolean value1) {
        if (value) {
            chapterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long id) {
                    boolean bln = false;
                    if (value1) {
                        setupListeners();
                    } else {
                        if (i < unlockedCount) {
                            setupListeners();
                        } else {
                            Log.d("TAG_TEST_I_POS", "POSITON All ");
                            bln = true;
                            openSubscriptionPage();
                        }
                    }
                    // Returning true consumes the click, so a locked group does not expand.
                    return bln;
                }
            });
        } else {
            setupListeners();
        }
    }

    /**
     * Builds a buy prompt from the stored course name and price. The right button opens the
     * subscription screen and the left one only dismisses the dialog.
     */
    private void showSubscriptionDialog() {
        ApplicationDefaultDialogFragment dialog = ApplicationDefaultDialogFragment.newInstanceWithCourse(null, getResources().getString(R.string.proceed_with_buy), getString(R.string.submit_later), getString(R.string.submit_continue), AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW"), getString(R.string.Rs) + AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW"));
        dialog.setWindowAnimation(R.style.qbmenu_DialogFadeAnimation);
        // A final copy of the dialog is kept so the anonymous listener can dismiss it.
        final ApplicationDefaultDialogFragment finalDialog = dialog;
        dialog.setButtonListener(new ApplicationDefaultDialogFragment.ButtonListener() {
            @Override
            public void onLeftButtonClicked() {
                finalDialog.dismiss();
            }

            @Override
            public void onRightButtonClicked() {
                openSubscriptionPage();
                finalDialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "wait dailog");
    }

    private void openSubscriptionPage() {
        // These locals shadow the fields of the same names and read the preferences again at click
        // time.
        String courseName = AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW");
        String courseId = AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
        String coursePrice = AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW");
        startActivity(SusbscriptionActivity.newIntent(getContext(), courseName, courseId, coursePrice));
    }

    /**
     * Expanding a group selects it, collapsing one clears its adapter flag, and scrolling feeds
     * ScrollState for paging.
     */
    private void setupListeners() {
        chapterList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                selectChapter(i);
            }
        });
        chapterList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                adapter.setChapterExpanded(groupPosition, false);
                Log.d("Its working", "----->");
            }
        });

        chapterList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The parameter named scrollState hides the field, so the field is reached through
                // the outer instance.
                ChapterTestListingFragment.this.scrollState.scrollState = scrollState;
                checkScrollEnd();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollState.firstVisibleItem = firstVisibleItem;
                scrollState.visibleItemCount = visibleItemCount;
            }

            // A next page loads only when the list is past its first item, scrolling has stopped,
            // the category is allChaptersTab, no load is pending and isLastPage is false.
            // currentPage moves on when the server's answer for the next page comes back.
            private void checkScrollEnd() {
                if (scrollState.firstVisibleItem > 0) {
                    if (scrollState.scrollState == SCROLL_STATE_IDLE) {
                        AppUtils.log("TestJordan", " ScrollEnded");
                        if (category == AppConstants.allChaptersTab) {
                            if (!scrollState.isLoading) {
                                if (!isLastPage()) {
                                    // isLoading stays true until onTestListingResult clears it, so
                                    // further idle events do not request the same page again.
                                    setLoading(true);
                                    showProgress("Loading...");
                                    requestTestListing(subject.getId(), scrollState.currentPage + 1, ApiUrls.SECTION_PAGE_SIZE);
                                }
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Keeps one group open: expanding a new group collapses the previous one, which fires the
     * collapse listener and clears its flag in the adapter. For example, with group 1 open,
     * expanding group 3 collapses 1 and sets expandedGroup to 3.
     */
    private void selectChapter(int index) {
        if (expandedGroup != -1) {
            if (expandedGroup != index) {
                if (chapterList != null)
                    chapterList.collapseGroup(expandedGroup);
            }
        }
        expandedGroup = index;

        if (chapterKeys != null && adapter != null) {
            // An index with no matching key is recorded in expandedGroup but not marked in the
            // adapter.
            if (expandedGroup < chapterKeys.size()) {
                adapter.setChapterExpanded(index, true);
            }
        }
    }


    private void setupAdapter() {
        // The flags are fixed at construction; later changes reach the adapter only through
        // setData and setLockHidden.
        adapter = new ChapterListAdapter(getActivity(), this, isFreeSubject, isSubscribed, unlockedCount);
        chapterList.setAdapter(adapter);
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null && arguments.containsKey(SUBJECT_EXTRA_KEY)) {
            // Without the subject key, subject stays null and the other fields keep their
            // defaults.
            subject = (SubjectItem) arguments.getParcelable(SUBJECT_EXTRA_KEY);
            category = arguments.getInt(CHAPTER_CATEGORY_KEY);
            // A subject at level 1 is treated as free.
            isFreeSubject = subject.getLevel() == 1;
            subscriptionStatusArg = arguments.getBoolean("subscription_status_extra");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("question_download_complete");
        // The receiver is registered on every resume and unregistered in onStop.
        getActivity().registerReceiver(progressReceiver, intentFilter);
        requestSubscriptionStatus();
        if (subject != null && this.category == AppConstants.allChaptersTab) {
            // The populate methods append to existing lists, so they are cleared first to stop
            // groups from an earlier load from appearing twice.
            clearCachedLists();
            requestUserTestStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is ignored here.
            getActivity().unregisterReceiver(progressReceiver);
        } catch (Exception e) {
        }
    }

    private void clearCachedLists() {
        // Setting chapterKeys to null makes the next ensureLists start with new lists.
        keyToTest = null;
        chapterKeys = null;
        tests = null;

    }

    private void applyChapterResult(SubjectDetailsModel data) {
        ensureLists();
        populateChapterKeys(data);
    }

    private void applyTestResult(TestListModel data) {
        ensureLists();
        populateTestKeys(data);
    }

    /**
     * Only chapterKeys is checked, so keyToTest is expected to be null or non-null together with
     * it.
     */
    private void ensureLists() {
        if (chapterKeys == null) {
            chapterKeys = new ArrayList<>();
            keyToTest = new HashMap<>();
        }
    }

    /**
     * Each chapter's id, as text, becomes a key in server order, and then a comprehensive test
     * built from the test list is added as the last group. For example, chapters 4 and 7 plus
     * tests give keys "4", "7" and the comprehensive group's id. Each page with tests adds its own
     * comprehensive group. When both lists are empty, both collections are set to null, dropping
     * groups from earlier pages. A repeated id adds a second key, but the map keeps only the later
     * chapter.
     */
    private void populateChapterKeys(SubjectDetailsModel data) {
        if (data != null) {
            List<ChapterModel> chapterList = data.getChapterList();
            List<TestModel> testList = data.getTestList();
            boolean hasChapters = chapterList != null && chapterList.size() > 0;
            boolean hasTests = testList != null && testList.size() > 0;
            if (!hasChapters && !hasTests) {
                chapterKeys = null;
                keyToTest = null;
            } else {
                if (hasChapters) {
                    for (int i = 0; i < chapterList.size(); i++) {
                        ChapterModel chapter = chapterList.get(i);
                        String idString = chapter.getChapterId() + "";
                        chapterKeys.add(idString);
                        keyToTest.put(idString, chapter);
                    }
                }
                if (hasTests) {
                    ChapterModel chapterModel = data.buildComprehensiveTest();
                    if (chapterModel != null) {
                        String idString = chapterModel.getChapterId() + "";
                        chapterKeys.add(idString);
                        keyToTest.put(idString, chapterModel);
                    }
                }
            }
        }
    }

    /**
     * A non-empty test list adds one mock-test group. An empty one nulls both collections, so the
     * empty view shows. Null data leaves the newly created empty lists in place, and
     * refreshEmptyState then hides the empty view.
     */
    private void populateTestKeys(TestListModel data) {
        if (data != null) {
            List<TestModel> testList = data.getTests();
            boolean hasTests = testList != null && testList.size() > 0;
            if (hasTests) {
                ChapterModel chapterModel = data.buildMockTest();
                if (chapterModel != null) {
                    String idString = chapterModel.getChapterId() + "";
                    chapterKeys.add(idString);
                    keyToTest.put(idString, chapterModel);
                }
            } else {
                chapterKeys = null;
                keyToTest = null;
            }
        }
    }

    private void requestUserTestStatus() {
        AppUtils.log("refresh", "performUserTestListingRequest");
        // Stays true through the chained listing request until onTestListingResult or a failure
        // below clears it.
        isRequesting = true;
        if (!isPaused)
            showProgress("Please wait test list is loading...");
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.userTestsUrl());
        request.setMethod(Request.Method.GET);
        request.setResponse(new UserTests());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onUserTestStatusResult(request);
            }
        });
        new ApiClient().execute(request);

    }


    /**
     * A status of 0 is treated as success. Anything else goes through error handling.
     */
    private void onUserTestStatusResult(ApiRequest r) {
        AppUtils.log("refresh", "onUserTestStatusResult");

        AppUtils.log(r.getMessage() + " ");
        // A result arriving after the fragment has detached is dropped, because the handling below
        // needs the activity and the views.
        if (!isAdded())
            return;
        if (r.getStatus() == 0) {
            hideRetry();
            UserTests userTests = (UserTests) r.getResponse();
            if (userTests != null) {
                // A null body leaves tests unchanged, which is null after clearCachedLists.
                tests = userTests.getUserTests();
            }
            // Success moves the chain on to page 1 of the listing.
            requestTestListing(subject.getId(), 1, ApiUrls.SECTION_PAGE_SIZE);
        } else {
            String errorText;
            ApiResponse response = r.getResponse();
            if (response != null) {
                if (response.getError() != null) {
                    // Concatenating with "" turns a missing errorMessage into the text "null"
                    // instead of throwing.
                    errorText = "" + response.getError().getDetails().get("errorMessage");
                    AppUtils.showToast(getActivity(), errorText);
                    DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());

                } else {
                    handleError(r);
                }
            }
            // The chain stops on failure, so the overlay, isRequesting and the swipe spinner are
            // reset here.
            hideProgress();
            isRequesting = false;
            refreshLayout.setRefreshing(isRequesting);
        }
    }

    private void requestTestListing(int subjectId, int page, int sectionPageSize) {
        AppUtils.log("refresh", "performTestListingRequest");
        if (!isPaused)
            showProgress("Please wait test list is loading...");
        ApiRequest request = new ApiRequest();
        // Both the URL and the expected response type depend on isFreeSubject, and the two casts
        // in the apply methods rely on this pairing.
        request.setUrl(ApiUrls.testListUrl(isFreeSubject, subjectId, page, ApiUrls.SECTION_PAGE_SIZE));
        request.setMethod(Request.Method.GET);
        request.setResponse(isFreeSubject ? new TestListModel() : new SubjectDetailsModel());
        // Cacheable responses can be served again from the Volley cache; removeCachedResponse
        // drops page 1 before a refresh.
        request.setCacheable(true);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onTestListingResult(request);
            }
        });
        new ApiClient().execute(request);

    }


    private void onTestListingResult(ApiRequest r) {
        boolean getEnrollStatus = false;
        AppUtils.log(r.getMessage() + " ");
        if (!isAdded())
            return;
        if (r.getStatus() == 0) {
            hideRetry();

            for (Map.Entry entry : r.getHeaders().entrySet()) {
                // Any header whose name contains "Enrolled" is parsed as a boolean; if several
                // match, the last one read wins.
                if (((String) entry.getKey()).contains("Enrolled")) {
                    Log.d("TAG_MAP_ALL_VALUES", (String) entry.getKey() + " = " + (String) entry.getValue());

                    getEnrollStatus = Boolean.parseBoolean((String) entry.getValue());
                    Log.d("TAG_getEnrollStatus", " " + getEnrollStatus);
                }
            }

            if (isFreeSubject)
                applyTestsResponse(r);
            else
                applyChaptersResponse(r);
            refreshEmptyState(getEnrollStatus);

            // For an enrolled user, the click handler is installed with value1 true, so every
            // group opens when the stored subscription flag is set.
            if (getEnrollStatus) {
                setGroupClickListener(isSubscribed, getEnrollStatus);
            }
        } else {
            String errorText;
            ApiResponse response = r.getResponse();
            if (response != null) {
                if (response.getError() != null) {
                    errorText = "" + response.getError().getDetails().get("errorMessage");
                    AppUtils.showToast(getActivity(), errorText);
                    DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());

                } else {
                    handleError(r);
                }
            }
        }
        // Runs after both success and failure, so the overlay, the swipe spinner and a page load
        // always stop.
        hideProgress();
        AppUtils.log("refresh", "set refresh false on end");
        setLoading(false);
        isRequesting = false;
        refreshLayout.setRefreshing(isRequesting);
    }


    private void applyTestsResponse(ApiRequest r) {
        applyTestResult((TestListModel) r.getResponse());
    }


    private void applyChaptersResponse(ApiRequest r) {
        SubjectDetailsModel subjectDetails = (SubjectDetailsModel) r.getResponse();

        applyChapterResult(subjectDetails);
        Pagination pagination = subjectDetails == null ? null : subjectDetails.getChapterPagination();
        if (pagination != null) {
            // Keeps isLastPage current; for example, after page 2 of 3 the next scroll requests
            // page 3, and after that isLastPage returns true.
            scrollState.currentPage = pagination.getCurrentPage();
            scrollState.totalPages = pagination.getTotalPages();
        }
    }


    /**
     * Reached for failures that have a response but no server error object.
     */
    private void handleError(ApiRequest r) {
        showRetryError(r);
    }


    /**
     * The retry button sends the same ApiRequest again, so its original callback handles the new
     * result.
     */
    private void showRetryError(final ApiRequest r) {
        if (r == null)
            return;
        FrameLayout retryFrameLyt = (FrameLayout) rootView.findViewById(R.id.retry_frame_container);
        retryFrameLyt.setVisibility(View.VISIBLE);
        TextView errorMsg = (TextView) retryFrameLyt.findViewById(R.id.tv_error_msg);
        errorMsg.setText("" + r.getMessage());
        View retryBtn = retryFrameLyt.findViewById(R.id.img_retry_btn);

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRetry();
                showProgress("Loading...");
                retryRequest(r);
            }
        });
    }

    private void requestSubscriptionStatus() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.offlineSubscriptionStatusUrl());
        request.setMethod(0);
        request.setResponse(new SubscriptionModel());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onSubscriptionStatusResult(request);
            }
        });
        new ApiClient().execute(request);

    }


    /**
     * On success, the server's flag (a local that hides the field) hides locks and is passed as
     * value1, with the stored preference flag as value. Null data installs nothing. On failure,
     * the argument flag stands in, and the toast depends on whether a network is available.
     */
    private void onSubscriptionStatusResult(ApiRequest r) {
        if (r.getStatus() == 0) {
            SubscriptionModel data = (SubscriptionModel) r.getResponse();
            if (data != null) {
                boolean isSubscribed = data.isSubscribed();
                if (adapter != null) {
                    adapter.setLockHidden(isSubscribed);
                    expandFirstGroup(isSubscribed);
                }

                setGroupClickListener(this.isSubscribed, isSubscribed);
            }
        } else {

            // Listeners still get installed on failure, so groups can expand.
            setGroupClickListener(isSubscribed, subscriptionStatusArg);
            if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
                AppUtils.showToast(DeekshapalApplication.getAppContext(), "Error could not get subscription status");
            } else {
                AppUtils.showToast(DeekshapalApplication.getAppContext(), "Please check your internet connection");
            }
        }
    }

    private void hideRetry() {
        rootView.findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
    }

    private void retryRequest(ApiRequest r) {
        new ApiClient().execute(r);

    }

    /**
     * The parameter is the enrolment flag from the listing headers. The list is rebound first,
     * then the tab's empty view is shown when chapterKeys is null.
     */
    private void refreshEmptyState(boolean isSubscribed) {

        bindAdapter(isSubscribed);

        if (chapterKeys != null) {
            setEmptyVisibility(false, emptyContainerId(category));
        } else {
            setEmptyVisibility(true, emptyContainerId(category));
        }
    }

    /**
     * Both counters start at 0, so until a chapters response carries pagination this reports the
     * last page and scrolling loads nothing.
     */
    private boolean isLastPage() {
        return scrollState.totalPages == scrollState.currentPage;
    }

    private void setLoading(boolean loading) {
        scrollState.isLoading = loading;
    }

    /**
     * The adapter always receives the stored preference flag. The argument can only hide locks,
     * never show them again.
     */
    private void bindAdapter(boolean isSubscribed) {
        adapter.setData(chapterKeys, keyToTest, tests, subject.getTitle(), this.isSubscribed);
        if (isSubscribed)
            adapter.setLockHidden(isSubscribed);
        expandFirstGroup(true);
    }

    /**
     * Group 0 opens only for free subjects that have at least one group; the flag passed in does
     * not change this.
     */
    private void expandFirstGroup(boolean isSubscribed) {
        if (adapter.getGroupCount() > 0 && isFreeSubject) {
            chapterList.expandGroup(0);
        }
    }

    /**
     * The allChaptersTab category uses the all-chapters empty view; every other category uses the
     * favourites one.
     */
    private int emptyContainerId(int category) {
        return category == AppConstants.allChaptersTab ? R.id.empty_list_container_allchapters : R.id.empty_list_container_favouritetab;

    }

    /**
     * false uses GONE, so a hidden empty view takes up no layout space.
     */
    private void setEmptyVisibility(boolean visibility, int id) {
        if (visibility) {
            rootView.findViewById(id).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(id).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void showProgress(String msg) {
        // No overlay is shown while the swipe spinner is active, so only one indicator appears.
        if (refreshLayout.isRefreshing() | rootView == null)
            return;
        rootView.findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (rootView == null)
            return;
        rootView.findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
    }


    /**
     * Each "question_download_complete" broadcast redraws the rows from the adapter's current
     * data.
     */
    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log("progress", "Progress : ");
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onTestClick(TestModel test) {
        // A free subject whose locks are still shown sends taps to the subscription screen;
        // otherwise the test opens together with the user's test records and the subject image.
        if (isFreeSubject && adapter != null && !adapter.isLockHidden()) {
            openSubscriptionPage();
        } else {
            getActivity().startActivity(TestActivity.createIntentWithUserTests(getActivity(), test, tests, subject.getTestImage()));
        }

    }

    @Override
    public void onRefresh() {
        AppUtils.log("refresh", "on refresh" + refreshLayout.isRefreshing());
        AppUtils.log("refresh", "on refresh  ssss");
        // While a request chain is running, the swipe spinner is stopped at once and no new
        // request starts.
        if (!isRequesting) {
            removeCachedResponse();
            clearCachedLists();
            requestUserTestStatus();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    // Drops the cached first page of the test list so a refresh loads fresh data
    private void removeCachedResponse() {
        String testUrl = ApiUrls.testListUrl(isFreeSubject, subject.getId(), 1, ApiUrls.SECTION_PAGE_SIZE);
        // The key is the method constant, a colon and the page-1 URL; it has to match the key the
        // response was cached under, or nothing is removed. Later pages stay cached.
        String url = new StringBuilder().append(Request.Method.GET).append(":").append(testUrl).toString();
        VolleySingleton.getInstance(DeekshapalApplication.getAppContext()).getRequestQueue().getCache().remove(url);
    }

    /**
     * Holds the scroll position, the paging counters and the loading flag; scrollState stores
     * AbsListView's scroll-state constant.
     */
    class ScrollState {
        int firstVisibleItem, visibleItemCount, totalPages, currentPage, scrollState;
        boolean isLoading;
    }

}
