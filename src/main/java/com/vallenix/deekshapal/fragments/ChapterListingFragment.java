/*
 * Shows a subject's chapters as an expandable list, loads them page by page from the server, and
 * limits which groups a non-subscriber can open. onCreate reads the arguments and, for the
 * all-chapters tab only, asks for page 1. onCreateView wires the list listeners and reads course
 * settings from preferences, and onActivityCreated attaches the adapter. Each chapter response
 * goes through handleChapterListResponse into setChapterData, which appends to chapterTitles and
 * chaptersByTitle, then applyPagination and updateAdapter. An idle scroll past the top asks for
 * the next page through the shared PagingState. onResume re-checks subscription status and reloads
 * bookmarked chapters for the other tabs, and a child tap opens a question bank, an overview video
 * or a synopsis screen, chosen by section type.
 */
package com.vallenix.deekshapal.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.QuestionBankActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.SusbscriptionActivity;
import com.vallenix.deekshapal.SynopsisActivity;
import com.vallenix.deekshapal.VideoPlayerActivity;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ChapterListingAdapter;
import unnamed.ChapterModel;
import unnamed.ChapterSectionModel;
import unnamed.ChaptersNetworkModel;
import unnamed.DeviceUtils;
import unnamed.Pagination;
import unnamed.ResourceModel;
import unnamed.ResourceResponse;
import unnamed.SectionDetailsModel;
import unnamed.SubjectItem;
import unnamed.SubjectsModel;
import unnamed.SubscriptionModel;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChapterListingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChapterListingFragment extends DialogFragment {
    /**
     * Bundle keys for the arguments; CHAPTER_CATEGORY_KEY and CHAPTER_CATEGORY_COPY_KEY hold the
     * same string, so both name the same entry.
     */
    private static final String SUBJECT_EXTRA_KEY = "subject_extra";
    private static final String CHAPTER_CATEGORY_KEY = "chapter_category";

    private static final String CHAPTER_CATEGORY_COPY_KEY = "chapter_category";

    private View rootView;
    private ExpandableListView chapterList;
    private ChapterListingAdapter chapterAdapter;

    /**
     * Compared with AppConstants.allChaptersTab and favouritesTab to choose the fetch path, the
     * empty view and the favourites flag passed to opened screens.
     */
    private int chapterCategory;
    /**
     * Set in onPause; while true, fetchChapterList skips its progress indicator.
     */
    private boolean paused;
    /**
     * How many leading groups a non-subscriber may expand; readCourseInfo sets it from the exam
     * type.
     */
    private int expandLimit = 1;

    /**
     * Chapter ids as strings, in arrival order across pages; null means nothing loaded, which
     * refreshChapterView shows as the empty state.
     */
    private List<String> chapterTitles;

    private List<ChapterSectionModel> sectionTypes;
    /**
     * Same chapters keyed by the strings in chapterTitles; it is created and cleared together with
     * that list.
     */
    private HashMap<String, ChapterModel> chaptersByTitle = null;
    private SubjectsModel subject;

    /**
     * currentPage and totalPages hold page numbers from the server's pagination, not item counts.
     * The scroll fields mirror the last scroll callback.
     */
    private PagingState paging = new PagingState();
    /**
     * Index of the group last expanded, or -1 before any expansion.
     */
    private int lastExpandedGroup = -1;

    private ProgressDialog progressDialog;

    /**
     * subscribed comes from the stored course preference, while subscriptionActive comes from the
     * arguments, an "Enrolled" response header or the subscription-status endpoint.
     */
    boolean subscribed;
    boolean subscriptionActive;
    String courseId, courseName, coursePrice, courseSubscription, examType;

    public ChapterListingFragment() {

    }

    /**
     * Packs the values into the arguments Bundle so they survive fragment recreation;
     * readArguments reads them back during onCreate.
     */
    public static ChapterListingFragment newInstance(
            SubjectItem subject, int chapterCategory, boolean subscriptionStatus) {
        ChapterListingFragment fragment = new ChapterListingFragment();
        Bundle args = new Bundle();
        args.putParcelable(SUBJECT_EXTRA_KEY, (Parcelable) subject);
        args.putInt(CHAPTER_CATEGORY_KEY, chapterCategory);
        args.putBoolean("subscription_status_extra", subscriptionStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        // Only the all-chapters tab loads here; the other tabs load in onResume. Clearing first
        // makes setChapterData start fresh lists instead of appending.
        if (subject != null && chapterCategory == AppConstants.allChaptersTab) {
            clearChapters();
            fetchChapterList(subject.getId(), 1, ApiUrls.SECTION_PAGE_SIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_chapter_listing, container, false);
        initViews();
        readCourseInfo();
        return rootView;
    }

    private void readCourseInfo(){
        courseId = AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
        courseName = AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW");
        coursePrice = AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW");
        courseSubscription = AppUtils.getPreference(getActivity(), "COURSE_SUBSCRIPTION_NEW");
        examType = AppUtils.getPreference(getActivity(), "COURSE_EXAM_TYPE");

        // Exam type "0" lets groups 0 and 1 open without a subscription; any other value allows
        // only group 0.
        expandLimit = examType.equals("0") ? 2 : 1;
        // parseBoolean yields true only for "true" in any case, so a missing or other value counts
        // as not subscribed.
        subscribed = Boolean.parseBoolean(courseSubscription);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is made here, after onCreateView has found chapterList.
        setupAdapter();
    }

    private void initViews() {
        chapterList = (ExpandableListView) rootView.findViewById(R.id.expandable_chapter);
        // Pull-to-refresh is turned off; reloading is driven by lifecycle and scrolling instead.
        rootView.findViewById(R.id.swipe_refresh_layout).setEnabled(false);

        setListeners();
    }

    /**
     * Builds one section model per entry of chapter_section_type, with ids starting at 1, so entry
     * 0 gets id 1.
     */
    private void loadSectionTypes() {
        sectionTypes = new ArrayList<>();
        String[] sections = getResources().getStringArray(R.array.chapter_section_type);
        for (int i = 0; i < sections.length; i++) {
            ChapterSectionModel sectionType = new ChapterSectionModel();
            sectionType.setSectionName(sections[i]);
            sectionType.setSectionId(i + 1);
            sectionTypes.add(sectionType);
        }
    }

    private void clearChapters() {
        chaptersByTitle = null;
        chapterTitles = null;
    }

    /**
     * With load false this only reinstalls the usual listeners. With load true it installs a gate:
     * returning true from onGroupClick consumes the tap so the group does not expand. For example,
     * with expandLimit 1 and no subscription, tapping group 0 expands it, while tapping group 1
     * opens the subscription screen. The subscribed parameter shadows the field, and both callers
     * pass subscriptionActive.
     */
    private void configureGroupClick(boolean load, boolean subscribed) {
        if (load) {
            chapterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    boolean click;
                    if (subscribed) {
                        click = false;
                        setListeners();
                    } else if (groupPosition < expandLimit) {
                        click = false;
                        setListeners();
                    } else {
                        openSubscription();
                        click = true;
                    }
                    return click;
                }
            });
        } else {
            setListeners();
        }
    }

    /**
     * Reads course details from preferences again and hands them to the subscription screen.
     */
    private void openSubscription() {
        String courseName = AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW");
        String courseId = AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
        String coursePrice = AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW");

        startActivity(SusbscriptionActivity.newIntent(getContext(), courseName, courseId, coursePrice));
    }

    private void setListeners() {
        chapterList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                expandGroup(i);
            }
        });
        chapterList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                // Collapsing a group clears its selected mark in the adapter.
                chapterAdapter.setChapterSelected(i, false);
            }
        });
        chapterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int item, long l) {
                // Taps are ignored until chapters are loaded. The adapter's group name is the key
                // into chaptersByTitle, and returning false leaves the tap to default handling.
                if (chaptersByTitle != null) {
                    // Section types are compared ignoring case: "question-bank" opens the question
                    // bank, "overview" plays the overview video when the exam type is "0" and
                    // otherwise opens the synopsis, and any other type opens the synopsis.
                    if (chapterAdapter.getSection(group, item).getSectionType().equalsIgnoreCase("question-bank")) {
                        openQuestionBank(chaptersByTitle.get(chapterAdapter.getGroupName(group)), chapterAdapter.getSection(group, item).getSectionId());
                    } else if (chapterAdapter.getSection(group, item).getSectionType().equalsIgnoreCase("overview")) {
                        if (examType.equals("0"))
                            openOverview(chaptersByTitle.get(chapterAdapter.getGroupName(group)), chapterAdapter.getSection(group, item).getSectionId());
                        else
                            openSynopsis(chaptersByTitle.get(chapterAdapter.getGroupName(group)),
                                    chapterAdapter.getSection(group, item).getSectionId(),
                                    chapterAdapter.getSection(group, item).getSectionName());
                    } else {
                        openSynopsis(chaptersByTitle.get(chapterAdapter.getGroupName(group)),
                                chapterAdapter.getSection(group, item).getSectionId(),
                                chapterAdapter.getSection(group, item).getSectionName());
                    }
                }
                return false;
            }
        });
        chapterList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only scroll-state changes can start a fetch; onScroll just records positions for
                // checkForNextPage to read.
                paging.scrollState = scrollState;
                checkForNextPage();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                paging.firstVisibleItem = firstVisibleItem;
                paging.visibleItemCount = visibleItemCount;
            }

            private void checkForNextPage() {
                // A fetch needs all of these: the list scrolled off the top, scrolling stopped,
                // the all-chapters category, no fetch in flight, and pages left. The loading flag
                // is set first so repeated idle events cannot start a second request. It is
                // cleared in applyPagination, or when the server answers with an error.
                if (paging.firstVisibleItem > 0 && paging.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        chapterCategory == AppConstants.allChaptersTab && !paging.loading
                        && !isAllPagesLoaded()) {
                    setLoading(true);
                    showProgress("Loading...");
                    // currentPage holds the page last loaded, so after page 2 of 5 this requests page 3.
                    // The server's currentPage then replaces it.
                    fetchChapterList(subject.getId(), paging.currentPage + 1, ApiUrls.SECTION_PAGE_SIZE);
                }
            }
        });
    }

    /**
     * Records the group and marks it selected in the adapter, but only when the index is within
     * the loaded chapter list.
     */
    private void expandGroup(int group) {
        if (lastExpandedGroup != -1 && lastExpandedGroup != group && chapterList != null) {
        }
        lastExpandedGroup = group;

        if (chapterTitles != null && chapterAdapter != null && lastExpandedGroup < chapterTitles.size()) {
            chapterAdapter.setChapterSelected(group, true);
        }
    }

    /**
     * Installs a new, empty adapter, which drops whatever the list showed before; onResume relies
     * on this for the non-all-chapters tabs.
     */
    private void setupAdapter() {
        chapterAdapter = new ChapterListingAdapter(getActivity());
        chapterList.setAdapter(chapterAdapter);
    }

    private void readArguments(Bundle args) {
        // Without the subject key the fields keep their defaults: subject null, category 0,
        // subscription false.
        if (args != null && args.containsKey(SUBJECT_EXTRA_KEY)) {
            subject = (SubjectsModel) args.getParcelable(SUBJECT_EXTRA_KEY);
            chapterCategory = args.getInt(CHAPTER_CATEGORY_KEY);
            subscriptionActive = args.getBoolean("subscription_status_extra");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscription status is requested on every resume, so returning from the subscription
        // screen can unlock the groups.
        fetchSubscriptionStatus();

        if (chapterAdapter != null) {
            // Redraws the rows, so lock and selection changes made while paused become visible.
            chapterAdapter.notifyDataSetChanged();
            // Tabs other than all-chapters reload from page 1 on every resume. clearChapters runs
            // after the placeholder step so the response fills empty lists. SECTION_PAGE_SIZE is passed
            // as the limit argument.
            if (chapterCategory != AppConstants.allChaptersTab) {
                setupAdapter();
                loadFavouritesPlaceholder();
                clearChapters();
                fetchBookmarkedChapters(subject.getId(), 1, ApiUrls.SECTION_PAGE_SIZE, DeviceUtils.getCourseId(getActivity()));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * The lists are created only when null, so each page appends. For example, page 1 with 10
     * chapters then page 2 with 5 gives 15 entries; clearChapters resets this.
     */
    private void setChapterData(ChaptersNetworkModel response) {
        if (chapterTitles == null) {
            chapterTitles = new ArrayList<>();
            chaptersByTitle = new HashMap<>();
        }
        populateChapters(response);
    }

    private void populateChapters(ChaptersNetworkModel response) {
        if (response != null) {
            // A response with no chapters sets both collections to null, dropping chapters already
            // loaded and showing the empty state.
            if (response != null && response.getChapters().size() > 0) {
                for (int i = 0; i < response.getChapters().size(); i++) {
                    ChapterModel chapter = response.getChapters().get(i);
                    // The key is the chapter id as text; a repeated id adds a second title but
                    // replaces the earlier map entry.
                    String chapterKey = "" + chapter.getChapterId();
                    chapterTitles.add(chapterKey);
                    chaptersByTitle.put(chapterKey, chapter);
                }
            } else {
                chapterTitles = null;
                chaptersByTitle = null;
            }
        }
    }

    /**
     * Builds a cacheable GET for one page of a subject's chapters and sends the result to
     * handleChapterListResponse.
     */
    private void fetchChapterList(int subjectId, int page, int sectionPageSize) {
        if (!paused) {
            showProgress("Please wait chapter list is loading...");
        }
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.chaptersUrl(subjectId, page, ApiUrls.SECTION_PAGE_SIZE));
        request.setMethod(Request.Method.GET);
        request.setResponse(new ChaptersNetworkModel());
        request.setCacheable(true);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest r) {
                handleChapterListResponse(r);
            }
        });

        new ApiClient().execute(request);
    }

    private void handleChapterListResponse(ApiRequest req) {
        AppUtils.log(req.getMessage() + " ");
        // Responses that arrive after the fragment is detached are dropped, since the handlers
        // need the activity and the views.
        if (isAdded()) {
            // A status of zero is treated as success; any other value is a failure.
            if (req.getStatus() == 0) {
                hideRetryButton();
                Map<String, String> metadata = req.getHeaders();
                // While not yet active, any header whose name contains "Enrolled" sets the flag,
                // and the last such header wins.
                if (!subscriptionActive) {
                    for (Map.Entry<String, String> entry : metadata.entrySet()) {
                        if (entry.getKey().contains("Enrolled")) {
                            subscriptionActive = Boolean.parseBoolean(entry.getValue());
                        }
                    }
                }
                ChaptersNetworkModel model = (ChaptersNetworkModel) req.getResponse();
                // Order matters: data first, then paging from the response meta, then the adapter
                // and the empty view; refreshChapterView also calls updateAdapter again.
                setChapterData(model);
                applyPagination(model.getMeta().getPagination());
                updateAdapter();
                refreshChapterView();
                // The group-click gate is installed here only once the user is active, with the
                // subscribed preference as the load flag.
                if (subscriptionActive) {
                    configureGroupClick(subscribed, subscriptionActive);
                }
            } else {
                // A failure with an error body shows its message and lets DeviceUtils handle the
                // code; without an error body the retry panel appears. With no response at all,
                // only the progress indicator is hidden.
                ApiResponse response = req.getResponse();
                if (response != null) {
                    if (response.getError() != null) {
                        String errorText = "" + response.getError().getDetails().get("errorMessage");
                        AppUtils.showToast(getActivity(), errorText);
                        DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                        // No retry is offered here, so a later scroll may ask for the page again.
                        setLoading(false);
                    } else {
                        onRequestFailed(req);
                    }
                }
            }
            hideProgress();
        }

    }

    private void onRequestFailed(ApiRequest req) {
        showRetryButton(req);
    }

    /**
     * Retry sends the same ApiRequest again, so the result returns through the callback already
     * attached to it.
     */
    private void showRetryButton(final ApiRequest req) {
        if (req != null) {
            FrameLayout container = (FrameLayout) rootView.findViewById(R.id.retry_frame_container);
            container.setVisibility(View.VISIBLE);
            TextView tvErrorMsg = (TextView) container.findViewById(R.id.tv_error_msg);
            tvErrorMsg.setText("" + req.getMessage());
            container.findViewById(R.id.img_retry_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRetryButton();
                    showProgress("Loading...");
                    retryRequest(req);
                }
            });
        }
    }

    private void hideRetryButton() {
        rootView.findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
    }

    private void retryRequest(ApiRequest req) {
        new ApiClient().execute(req);
    }

    /**
     * Asks the bookmark endpoint with API version 3 and no cacheable flag. With limit 10, page 1
     * and course 7 the query carries include=section:page(10|0), page=1 and course_id=7, and the
     * result goes through the same handler as the chapter list.
     */
    private void fetchBookmarkedChapters(int subjectId, int page, int limit, int courseId) {
        showProgress("Please wait chapter list is loading...");
        ApiRequest request = new ApiRequest();
        List<ApiUrls.QueryParam> params = new ArrayList<>();
        params.add(new ApiUrls.QueryParam("include", "section:page(" + limit + "|0)"));
        params.add(new ApiUrls.QueryParam("page", page + ""));
        params.add(new ApiUrls.QueryParam("course_id", courseId + ""));

        request.setUrl(ApiUrls.chapterBookmarkUrl(subjectId) + ApiUrls.queryString(params));
        request.setMethod(Request.Method.GET);
        request.setResponse(new ChaptersNetworkModel());
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest r) {
                handleChapterListResponse(r);
            }
        });

        new ApiClient().execute(request);
    }

    /**
     * Handles a chapter page like handleChapterListResponse but does not read enrollment headers
     * or offer a retry.
     */
    private void handleSectionPageResponse(ApiRequest req) {
        AppUtils.log(req.getMessage() + " ");
        if (isAdded()) {
            if (req.getStatus() == 0) {
                ChaptersNetworkModel model = (ChaptersNetworkModel) req.getResponse();
                setChapterData(model);
                applyPagination(model.getMeta().getPagination());
                refreshChapterView();
            } else {
                ApiResponse response = req.getResponse();
                if (response != null && response.getError() != null) {
                    String errorText = "" + response.getError().getDetails().get("errorMessage");
                    AppUtils.showToast(getActivity(), errorText);
                    DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                }
            }
            hideProgress();
        }
    }

    /**
     * Loads one section's details with the first page of resources, sized RESOURCE_PAGE_SIZE, and
     * sends the result to handleResourceResponse.
     */
    private void fetchResourcePage(int chapterId, int sectionId) {
        showProgress("Loading...");
        ApiRequest request = new ApiRequest();
        List<ApiUrls.QueryParam> params = new ArrayList<>();
        params.add(new ApiUrls.QueryParam("include", "resource:page(" + ApiUrls.RESOURCE_PAGE_SIZE + "|1)"));
        String url = ApiUrls.sectionsUrl(chapterId, sectionId, params);
        request.setUrl(url);
        request.setMethod(Request.Method.GET);
        request.setResponse(new SectionDetailsModel());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest r) {
                handleResourceResponse(r);
            }
        });

        new ApiClient().execute(request);
    }

    private void handleResourceResponse(ApiRequest req) {
        if (isAdded()) {
            if (req.getStatus() == 0) {
                SectionDetailsModel response = (SectionDetailsModel) req.getResponse();
                if (response.getResourceList() != null) {
                    playOverviewVideo(response.getResourceList());
                }
            } else {
                // The request message is the starting text, but a toast appears only when the
                // response carries an error body, and that error's message replaces the text.
                String errorText = "" + req.getMessage();
                ApiResponse response = req.getResponse();
                if (response != null && response.getError() != null) {
                    errorText = "" + response.getError().getDetails().get("errorMessage");
                    DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
                    AppUtils.showToast(getActivity(), errorText);
                }
            }
            hideProgress();
        }
    }

    /**
     * Only the first resource is played; an empty list or a resource without media shows a "not
     * available" toast instead.
     */
    private void playOverviewVideo(ResourceResponse response) {
        boolean validResource = false;
        if (response != null && response.getResources() != null && response.getResources().size() > 0) {
            ResourceModel resource = response.getResources().get(0);
            if (resource != null && resource.getResourceMedia() != null) {
                validResource = true;
                playVideo(resource.getResourceMedia());
            }
        }

        if (!validResource) {
            AppUtils.showToast(DeekshapalApplication.getAppContext(), "Overview video not available");
        }
    }

    /**
     * chapterTitles null shows the empty view for this tab, and any list hides it.
     */
    private void refreshChapterView() {
        updateAdapter();
        if (chapterTitles != null) {
            setEmptyVisible(false, emptyContainerFor(chapterCategory));
        } else {
            setEmptyVisible(true, emptyContainerFor(chapterCategory));
        }
    }

    private void playVideo(String url) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // A missing or blank URL is ignored without feedback; the offline check runs first.
            if (url != null && !url.trim().isEmpty()) {
                startActivity(VideoPlayerActivity.createIntent(getActivity(), url));
            }
        } else {
            AppUtils.showNoNetworkMessage(getActivity());
        }
    }

    /**
     * A null chapter, for example a group name not found in chaptersByTitle, does nothing.
     */
    private void openOverview(ChapterModel chapter, int sectionId) {
        if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            if (chapter != null) {
                fetchResourcePage(chapter.getChapterId(), sectionId);
            }
        } else {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
    }

    private void openQuestionBank(ChapterModel chapter, int sectionId) {
        if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            // The last argument tells the opened screen whether it was reached from the favourites
            // tab.
            startActivity(QuestionBankActivity.newIntent(getActivity(), chapter, sectionId,
                    chapterCategory == AppConstants.favouritesTab));
        } else {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
    }

    private void openSynopsis(ChapterModel chapter, int sectionId, String sectionName) {
        if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            startActivity(SynopsisActivity.createIntent(getActivity(), chapter,
                    sectionId, chapterCategory == AppConstants.favouritesTab, sectionName));
        } else {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
    }

    /**
     * Compares page numbers. At page 5 of 5 this returns true, and before any response both are 0,
     * which also counts as fully loaded.
     */
    private boolean isAllPagesLoaded() {
        return paging.currentPage == paging.totalPages;
    }

    /**
     * Copies the server's page numbers and clears the loading flag so the next idle scroll can
     * fetch again.
     */
    private void applyPagination(Pagination pagination) {
        if (paging == null) {
            paging = new PagingState();
        }
        paging.currentPage = pagination.getCurrentPage();
        paging.totalPages = pagination.getTotalPages();
        setLoading(false);
    }

    private void setLoading(boolean loading) {
        paging.loading = loading;
    }

    private void updateAdapter() {
        if (chapterAdapter != null) {
            // subject must be set here, because its id is passed to the adapter.
            chapterAdapter.setData(chapterTitles, chaptersByTitle, subscribed, expandLimit, subject.getId());
            // The lock is hidden only when the user is active; this method never sets it back.
            if (subscriptionActive) {
                chapterAdapter.setLockHiddenState(subscriptionActive);
            }
        }
    }

    // Empty-state view differs between the all-chapters tab and the favourites tab
    private int emptyContainerFor(int category) {
        return category == AppConstants.allChaptersTab
                ? R.id.empty_list_container_allchapters
                : R.id.empty_list_container_favouritetab;
    }

    private void setEmptyVisible(boolean visible, int containerId) {
        if (visible) {
            rootView.findViewById(containerId).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(containerId).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when no chapters are held: it fills the lists with ten placeholder chapters keyed
     * by their display names. It reads the first three entries of chapter_section_type, so that
     * array needs at least three items.
     */
    private void loadFavouritesPlaceholder() {
        if (chaptersByTitle == null) {
            showProgress("Loading...");
            List<String> chaptersTmp = new ArrayList<>();
            HashMap<String, ChapterModel> chapterMapTmp = new HashMap<>();
            for (int i = 0; i < 10; i++) {
                chaptersTmp.add("Favouritd Chapter " + i);
                ChapterModel tempChapter = new ChapterModel();
                List<ChapterSectionModel> tempSections = new ArrayList<>();
                String[] sectionNames = getResources().getStringArray(R.array.chapter_section_type);
                for (int j = 0; j < 3; j++) {
                    ChapterSectionModel section = new ChapterSectionModel();
                    section.setSectionName(sectionNames[j] + "Fav");
                    section.setSectionId(j + 1);
                    tempSections.add(section);
                }
                tempChapter.setChapterName(chaptersTmp.get(i));
                tempChapter.setSelected(false);
                tempChapter.setDescription("It is a small Description of Chapter " + i);
                chapterMapTmp.put(chaptersTmp.get(i), tempChapter);
            }

            chapterTitles = chaptersTmp;
            chaptersByTitle = chapterMapTmp;
            hideProgress();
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

    /**
     * Mutable paging and scroll holder shared by the scroll listener, checkForNextPage and
     * applyPagination; every field starts at zero or false.
     */
    class PagingState {
        boolean loading;
        int totalPages;
        int currentPage;
        int firstVisibleItem;
        int visibleItemCount;
        int scrollState;
    }

    /**
     * Shows the shared progress container; before the view is created it does nothing.
     */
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

    /**
     * Method 0 is GET in Volley; the result goes to handleSubscriptionResponse.
     */
    private void fetchSubscriptionStatus() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.offlineSubscriptionStatusUrl());
        request.setMethod(0);
        request.setResponse(new SubscriptionModel());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest r) {
                handleSubscriptionResponse(r);
            }
        });
        new ApiClient().execute(request);
    }

    private void handleSubscriptionResponse(ApiRequest req) {
        // On success, the lock state and the group-click gate follow the server's answer. On
        // failure the gate is still installed with the last known value, and the toast text
        // depends on whether any network is available.
        if (req.getStatus() == 0) {
            SubscriptionModel response = (SubscriptionModel) req.getResponse();
            if (response != null) {
                subscriptionActive = response.isSubscribed();
                if (chapterAdapter != null) {
                    chapterAdapter.setLockHiddenState(subscriptionActive);
                }

                configureGroupClick(subscribed, subscriptionActive);
            }

        } else {
            configureGroupClick(subscribed, subscriptionActive);
            if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
                AppUtils.showToast(DeekshapalApplication.getAppContext(), "Error could not get subscription status");
            } else {
                AppUtils.showToast(DeekshapalApplication.getAppContext(), "Please check your internet connection");
            }
        }
    }
}
