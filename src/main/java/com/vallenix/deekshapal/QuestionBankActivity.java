/*
 * Shows the question bank for one chapter. It reads the chapter, section and favourite flag from
 * the launch intent, asks the server for that chapter's mark and difficulty filters, and only then
 * builds a pager of mark tabs and a bar of difficulty buttons. The mark list always starts with a
 * local "ALL" entry, and the server's marks are appended after it. Fragments in the pager register
 * by tag through addFragment. The activity then pushes difficulty changes and resource updates to
 * every registered fragment, casting each one to QBListFragment.
 */
package com.vallenix.deekshapal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.vallenix.deekshapal.adpters.QuestionBankMarkAdapter;
import com.vallenix.deekshapal.analytics.MixpanelEvents;
import com.vallenix.deekshapal.customViews.QBBottomBars;
import com.vallenix.deekshapal.fragments.QBListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.ChapterModel;
import unnamed.DeviceUtils;
import unnamed.DifficultyList;
import unnamed.FiltersList;
import unnamed.MarkList;
import unnamed.Pagination;
import unnamed.ResourceModel;
import unnamed.AppUtils;

public class QuestionBankActivity extends BaseActivity {

    /**
     * Extra keys written by newIntent and read back by handleIntent, so the two must use the same
     * constants.
     */
    private static final String CHAPTER_EXTRA_TAG = "chapter_extra_tag";
    private static final String CHAPTER_SECTIONID_EXTRA_TAG = "chapter_sectionid_extra_tag";
    private static final String CHAPTER_FAVOURITED_EXTRA_TAG = "chapter_favourited_extra_tag";
    /**
     * Static, so the value is shared by every instance of this activity; each handled intent
     * overwrites it.
     */
    private static int sectionId;

    private QBBottomBars bottomBars;

    private ViewPager viewPager;

    /**
     * Holds the "ALL" mark first and the server marks after it; setupMarkPager hands this list to
     * the tab adapter, so its order is the tab order.
     */
    private MarkList markFilters;
    private DifficultyList difficultyList;

    private Pagination questionSet;
    private static int chapterId ;
    private ProgressDialog progressDialog;
    private ChapterModel chapter;

    /**
     * Registered list fragments keyed by their tag; stays null until the first addFragment call,
     * which is why every reader checks for null.
     */
    private HashMap<String, Fragment> fragments;

    /**
     * Starts at 1 but is replaced by the first server difficulty in setupBottomBars, so fragments
     * that read it before the filters load see 1.
     */
    private int selectedDifficulty = 1;

    private boolean favourited = false;

    /**
     * The chapter is stored as a Parcelable extra, and handleIntent casts it back to ChapterModel.
     */
    public static Intent newIntent(Activity context, ChapterModel chapter, int sectionid, boolean favourited) {
        Intent intent = new Intent(context, QuestionBankActivity.class);
        intent.putExtra(CHAPTER_EXTRA_TAG, chapter);
        intent.putExtra(CHAPTER_SECTIONID_EXTRA_TAG, sectionid);
        intent.putExtra(CHAPTER_FAVOURITED_EXTRA_TAG, favourited);
        return intent;
    }

    public boolean isFavourited() {
        return favourited;
    }

    public void setFavourited(boolean favourited) {
        this.favourited = favourited;
    }

    public int getSelectedDifficulty() {
        return selectedDifficulty;
    }

    public void setSelectedDifficulty(int selectedDifficulty) {
        this.selectedDifficulty = selectedDifficulty;
    }

    public int getChapterId() {

        return chapterId;
    }

    public int getSectionId(){
        return sectionId;
    }

    /**
     * Reuses an existing MarkList but always replaces its marks with a fresh list holding only
     * "ALL" (mark id -1, priority -1). A second call therefore drops any server marks already
     * added. It must run before the filter response arrives, because addMarkFilters appends to
     * this list.
     */
    private void initMarkFilters() {
        if (markFilters == null) markFilters = new MarkList();

        List<FiltersList.Mark> marks = new ArrayList<>();

        FiltersList.Mark mark;

        mark = new FiltersList.Mark();
        mark.setChapterId(chapterId);
        mark.setMarkId(-1);
        mark.setPriority(-1);
        mark.setMarkName("ALL");
        marks.add(mark);

        markFilters.setMarks(marks);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the stable-layout system UI flag on the decor view before the base class builds the
        // content.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_questionbank);
        // Runs before the toolbar setup so that chapter is already set when setupToolbar picks the
        // title.
        handleIntent(getIntent());
        setupViewPagerAndToolbar();

        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this),
                MixpanelEvents.SCREENVIEWS,
                AnalyticsTracker.buildProperties(
                        MixpanelEvents.SCREENVIEWS,
                        "Question Bank Screen"));
    }

    /**
     * The rest of the extras are read and the filter request is sent only when a chapter extra is
     * present; otherwise nothing is loaded and the pager and bars are never built. chapterId is
     * assigned first because the analytics call, initMarkFilters and the request URL all read it.
     */
    private void handleIntent(Intent intent) {
        if (intent.getExtras() != null && intent.hasExtra(CHAPTER_EXTRA_TAG)
                && intent.getExtras().containsKey(CHAPTER_EXTRA_TAG)) {
            chapter = (ChapterModel) intent.getExtras().getParcelable(CHAPTER_EXTRA_TAG);
            chapterId = chapter.getChapterId();
            sectionId = intent.getExtras().getInt(CHAPTER_SECTIONID_EXTRA_TAG);
            favourited = intent.getExtras().getBoolean(CHAPTER_FAVOURITED_EXTRA_TAG);
            showChapterAnalytics();
            initMarkFilters();
            loadQuestions();
        }
        // When AppUtils.useDefaultChapter is set, getChapterId returns 1 from here on, whatever
        // the intent carried.
        if(AppUtils.useDefaultChapter){

            chapterId=1;

        }
    }

    /**
     * Adds the chapter id, chapter name and section id to the screen-view properties; the numbers
     * become strings by concatenation with "".
     */
    private void showChapterAnalytics() {
        HashMap<String, String> analyticsProperties = AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS, "Chapter Listing Screen");
        analyticsProperties.put("Chapter id", "" + chapterId);
        analyticsProperties.put("Chapter Name", chapter.getChapterName());
        analyticsProperties.put("Section Id", "" +sectionId);
        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this),
                MixpanelEvents.SCREENVIEWS, analyticsProperties);
    }

    private void setupViewPagerAndToolbar() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_study_materials);
        setupToolbar(getToolbar());
    }

    /**
     * Maps a difficulty id to its button background: 2 gives yellow, 3 gives red, and any other
     * id, including 1, keeps the default selector.
     */
    private int getHeaderSelector(int difficultyId) {
        int selector = R.drawable.chapter_header_aricent_selector;
        switch (difficultyId) {
            case 2:
                selector = R.drawable.chapter_header_yellow_selector;
                break;
            case 3:
                selector = R.drawable.chapter_header_red_selector;
                break;
        }
        return selector;
    }

    /**
     * Builds one bar item per server difficulty, with position set to the list index and id set to
     * the difficultyId. For example, [1 Easy, 2 Medium, 3 Hard] gives three buttons with the
     * default, yellow and red backgrounds. With no difficulties, no items or listener are set at
     * all.
     */
    private void setupBottomBars() {
        bottomBars = (QBBottomBars) findViewById(R.id.QBBottom_bars);
        List<QBBottomBars.BottomBarItem> barItems = new ArrayList<>();
        QBBottomBars.BottomBarItem item;

        if (difficultyList != null && difficultyList.getDifficulties() != null && difficultyList.getDifficulties().size() > 0) {
            for (int x = 0; x < difficultyList.getDifficulties().size(); x++) {
                item = new QBBottomBars.BottomBarItem();
                item.setId(difficultyList.getDifficulties().get(x).getDifficultyId());
                item.setPosition(x);
                item.setTitle(difficultyList.getDifficulties().get(x).getDifficultyName());
                item.setBackgroundRes(getHeaderSelector(difficultyList.getDifficulties().get(x).getDifficultyId()));
                barItems.add(item);
            }

            bottomBars.setItems(barItems, R.layout.item_qb_bottombars);
            bottomBars.setHighlightedItem(0);
            // Keeps selectedDifficulty in step with the highlighted first button instead of the
            // initial value 1.
            setSelectedDifficulty(difficultyList.getDifficulties().get(0).getDifficultyId());
            bottomBars.setProjectedItem(1);

            bottomBars.setBottomBarSelectionListener(new QBBottomBars.BottomBarSelectionListener() {
                @Override
                public void onItemSelected(Button button, int color) {
                    // Translates the tapped button's view id into its bar item, stores that item's
                    // difficulty id, and then pushes it to every registered fragment.
                    setSelectedDifficulty(bottomBars.getItem(button.getId()).getId());
                    refreshFragments();
                }
            });
        }
    }

    /**
     * Turns on the up arrow, tinted white, and hides the program selector. The title is first set
     * to the home title and then replaced by the chapter name when a chapter was passed. Tapping
     * navigation finishes the activity.
     */
    private void setupToolbar(Toolbar toolbar) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setProgramSelectVisibility(View.GONE);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_center_title);
        tvTitle.setText(R.string.home_title);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        View relNotifications = toolbar.findViewById(R.id.rel_notifications_container);
        relNotifications.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ColorPrimary));
        if (chapter != null) tvTitle.setText(chapter.getChapterName());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button click here
                finish();
            }
        });

        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter receives markFilters' list, so the tab count equals the number of marks
     * including "ALL"; setupWithViewPager fills the tab titles from the adapter before setupTabs
     * reads them.
     */
    private void setupMarkPager() {
        QuestionBankMarkAdapter markAdapter = new QuestionBankMarkAdapter(this, getSupportFragmentManager(), markFilters.getMarks());
        viewPager.setAdapter(markAdapter);
        TabLayout markTypes = (TabLayout) findViewById(R.id.tabs_mark_type);
        markTypes.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));
        markTypes.setupWithViewPager(viewPager);
        setupTabs(markTypes);
    }

    private void setupTabs(TabLayout tabLayout) {
        TabLayout.Tab tab;
        LinearLayout markItem;
        TextView tvItemTitle;

        // Starts at index 1, so the first tab ("ALL") keeps the default tab view while every later
        // tab gets the inflated mark layout with its title copied over.
        for (int x = 1; x < tabLayout.getTabCount(); x++) {
            tab = tabLayout.getTabAt(x);
            markItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_markmenu_layout, tabLayout, false);
            tvItemTitle = (TextView) markItem.findViewById(R.id.tv_marktitle);
            tvItemTitle.setText(tab.getText());
            tab.setCustomView(markItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /**
     * Forwards a changed resource to every registered fragment; a null resource or an empty
     * registry makes this a no-op.
     */
    public void updateFragments(ResourceModel resource) {
        if (resource == null || fragments == null) return;
        QBListFragment fragment;
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            fragment = (QBListFragment) entry.getValue();
            fragment.updateItem(resource);
        }
    }

    /**
     * A tag that is already present replaces the older fragment, so each tag maps to at most one
     * fragment.
     */
    public void addFragment(String fragmentInstancetag, Fragment fragment) {
        if (fragments == null) fragments = new HashMap<>();
        fragments.put(fragmentInstancetag, fragment);
    }

    public void removeFragment(String fragmentInstancetag) {
        if (fragments != null) fragments.remove(fragmentInstancetag);
    }

    /**
     * Pushes the current difficulty to each registered fragment; fragments added later do not
     * receive this call.
     */
    private void refreshFragments() {
        if (fragments != null) {
            String fragmentKey;
            QBListFragment fragment;
            for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
                fragmentKey = entry.getKey();
                fragment = (QBListFragment) entry.getValue();
                fragment.setDifficulty(getSelectedDifficulty());
            }
        }
    }

    public Pagination getQuestionSet() {
        return questionSet;
    }

    private void setupViews() {
        setupBottomBars();
        setupMarkPager();
    }

    /**
     * Only toggles the progress container's visibility.
     */
    private void showProgress(String message) {
        findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
    }

    /**
     * Appends after the local "ALL" entry; relies on initMarkFilters having created markFilters.
     */
    private void addMarkFilters(List<FiltersList.Mark> marks) {
        markFilters.getMarks().addAll(marks);
    }

    /**
     * Replaces any earlier difficulty list with the server's list.
     */
    private void loadDifficulties(List<FiltersList.Difficulty> difficulties) {
        if (difficultyList == null) difficultyList = new DifficultyList();
        difficultyList.setDifficulties(difficulties);
    }

    //Get the Marks from the Server
    private void loadQuestions() {
        // Sends an authenticated GET for this chapter and section, parsed into a FiltersList. The
        // callback hides the progress and passes the request on to handleResponse.
        showProgress("Loading...");
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.sectionFiltersUrl(chapterId, sectionId));
        request.setMethod(Request.Method.GET);
        request.setRequiresAuth(true);
        request.setResponse(new FiltersList());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                hideProgress();
                handleResponse(response);
            }
        });
        new ApiClient().execute(request);
    }

    /**
     * Status 0 means success: server marks are appended, the difficulties are stored, and the bars
     * and pager are built only then, since both depend on this data. On failure, the server's
     * error code goes to DeviceUtils.handleErrorCode. The progress is hidden again here whatever
     * the outcome.
     */
    private void handleResponse(ApiRequest response) {
        AppUtils.log(response.getMessage());
        if (response.getStatus() == 0) {
            FiltersList filters = (FiltersList) response.getResponse();
            if (filters != null) {
                addMarkFilters(filters.getMarks());
                loadDifficulties(filters.getDifficulties());
                setupViews();
            }
        } else {
            String message = response.getMessage();
            ApiResponse rsp = response.getResponse();
            if (rsp != null && rsp.getError() != null) {
                String error = "" + rsp.getError().getDetails().get("errorMessage");
                DeviceUtils.handleErrorCode(this, rsp.getError().getCode());
            }
        }
        hideProgress();
    }

    /**
     * Replacing the list through the setter does not rebuild the bottom bars.
     */
    public DifficultyList getDifficultyList(){
        return difficultyList;
    }
    public void setDifficultyList(DifficultyList difficultyList){
        this.difficultyList=difficultyList;
    }
}
