/*
 * Fetches a chapter section's subsections from the API and shows them in a ViewPager whose pages
 * are linked to a tab strip. onCreate binds the tab and pager views, then reads the chapter,
 * section, favourite flag and title from the launching Intent; that step also logs a screen view
 * and starts the GET request. The toolbar is set up last. The request callback hides the progress
 * container, then either hands the returned subsection list to a SynopsisAdapter or passes the
 * error code to DeviceUtils. Page fragments can register under a key so that dispatchResponse can
 * push a ResourceModel to every registered one.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.vallenix.deekshapal.adpters.SynopsisAdapter;
import com.vallenix.deekshapal.analytics.MixpanelEvents;
import com.vallenix.deekshapal.fragments.QBFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ApiResponse;
import unnamed.ChapterModel;
import unnamed.ChapterSectionModel;
import unnamed.ChapterSynopsisNetworkModel;
import unnamed.DifficultyList;
import unnamed.MarkList;
import unnamed.ResourceModel;
import unnamed.ApiRequest;

/**
 * Shows the synopsis sections of a chapter in tabs.
 */
public class SynopsisActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private static final String CHAPTER_EXTRA_TAG = "chapter_extra_tag";
    private static final String CHAPTER_SECTIONID_EXTRA_TAG = "chapter_sectionid_extra_tag";
    private static final String CHAPTER_FAVOURITED_EXTRA_TAG = "chapter_favourited_extra_tag";
    private static final String CHAPTER_TITLE_TAG = "chapter_title_tag";
    private static final String API_TAG = "TAG_GET_API";

    /**
     * Static, so the value is shared by every instance of this activity and outlives any single
     * one. readIntentExtras overwrites it whenever extras are present.
     */
    private static int chapterId;

    private static int sectionId;

    private static String chapterTitle;

    private ChapterModel chapter;

    private int currentPage = 1;

    private DifficultyList synopsisData;

    private boolean favourited = false;

    private MarkList config;

    /**
     * Fragments registered by key. It is created lazily, so it stays null until the first
     * registerFragment call; dispatchResponse and unregisterFragment check for that.
     */
    private HashMap<String, Fragment> fragments;

    private ProgressDialog progressDialog;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synopsis);

        // Runs first so that tabLayout and viewPager are set before the request started in
        // readIntentExtras can call back into setupTabs.
        bindViews();
        readIntentExtras(getIntent());
        // Comes after readIntentExtras because setupToolbar writes chapterTitle into the title
        // view.
        setupToolbar(getToolbar());
    }

    private void readIntentExtras(Intent intent) {
        // Without extras, no chapter is read, no screen view is tracked and no request is made, so
        // chapter stays null.
        if (intent.getExtras() != null) {
            chapter = intent.getExtras().getParcelable(CHAPTER_EXTRA_TAG);
            // Whenever any extras exist, the chapter parcelable must be among them; a null chapter
            // throws here.
            chapterId = chapter.getChapterId();
            sectionId = intent.getExtras().getInt(CHAPTER_SECTIONID_EXTRA_TAG);
            favourited = intent.getExtras().getBoolean(CHAPTER_FAVOURITED_EXTRA_TAG);
            chapterTitle = intent.getExtras().getString(CHAPTER_TITLE_TAG);
            // trackScreenView reads chapter and chapterId, so it must run after both are assigned.
            trackScreenView();
            loadSynopsis();
        }

        // Checked after the extras are read, also when there were none, so a set flag leaves
        // chapterId at 1 whatever the intent carried.
        if (AppUtils.useDefaultChapter) {
            chapterId = 1;
        }
    }

    public boolean isFavourited() {
        return favourited;
    }


    /**
     * Builds a GET request for the chapter and section subsections URL at API version 3. The
     * progress container stays visible until the callback runs.
     */
    private void loadSynopsis() {
        showProgress("Loading...");

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.sectionSubsectionsUrl(chapterId, sectionId));
        request.setMethod(Request.Method.GET);
        // onSynopsisResponse casts getResponse() back to ChapterSynopsisNetworkModel, so the type
        // set here must match that cast.
        request.setResponse(new ChapterSynopsisNetworkModel());
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                // hideProgress runs again at the end of onSynopsisResponse; a second call only
                // sets GONE again.
                hideProgress();
                onSynopsisResponse(response);
            }
        });
        new ApiClient().execute(request);
    }

    private void onSynopsisResponse(ApiRequest response) {
        AppUtils.log(response.getMessage());
        // A status of zero takes the branch that reads the synopsis body. Any other value
        // is treated as an error response and handed to DeviceUtils.handleErrorCode.
        if (response.getStatus() == 0) {
            ChapterSynopsisNetworkModel networkModel = (ChapterSynopsisNetworkModel)response.getResponse();
            if (networkModel != null) {
                // Only networkModel is null-checked, so getSubsection() must return a non-null
                // value with items whenever a model is present.
                List<ChapterSectionModel> sectionList = networkModel.getSubsection().getItems();
                Log.d(API_TAG, sectionList.toString());
                Log.d(API_TAG, ""+sectionList.size());
                // The size decides the tab strip in setupTabs: one subsection hides it, while two
                // or more keep it shown.
                setupTabs(sectionList, sectionList.size());
            }
        } else {
            String type = response.getMessage();
            ApiResponse apiResponse = response.getResponse();
            // When the response or its error is null, a non-zero status does nothing beyond hiding
            // the progress container.
            if (apiResponse != null) {
                if (apiResponse.getError() != null) {
                    String errorMessage = "" + apiResponse.getError().getDetails().get("errorMessage");
                    DeviceUtils.handleErrorCode(this, apiResponse.getError().getCode());
                }
            }
        }
        hideProgress();
    }



    /**
     * Adds the chapter id, chapter name and section id as strings to the screen-view properties,
     * then sends the event; chapter must already be set.
     */
    private void trackScreenView() {
        HashMap<String,String> hashMap = AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS, "Synopsis Listing Screen");
        hashMap.put("Chapter id", chapterId + "");
        hashMap.put("Chapter Name", chapter.getChapterName());
        hashMap.put("Section Id", sectionId + "");
        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this), MixpanelEvents.SCREENVIEWS, hashMap);
    }

    /**
     * Stores the four values under the same keys readIntentExtras reads back; the chapter travels
     * as a Parcelable.
     */
    public static Intent createIntent(Activity activity, ChapterModel chapter, int sectionId, boolean favourited, String chapterTitle) {
        Intent intent = new Intent(activity, SynopsisActivity.class);
        intent.putExtra(CHAPTER_EXTRA_TAG, chapter);
        intent.putExtra(CHAPTER_SECTIONID_EXTRA_TAG, sectionId);
        intent.putExtra(CHAPTER_FAVOURITED_EXTRA_TAG, favourited);
        intent.putExtra(CHAPTER_TITLE_TAG, chapterTitle);
        return intent;
    }

    @Override
    protected Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.tool_bar_baseactivity);
    }

    private void setupToolbar(Toolbar toolbar) {
        // The support action bar must be set here before the getSupportActionBar calls below,
        // which would otherwise return null.
        setSupportActionBar(toolbar);
        TextView titleview = toolbar.findViewById(R.id.img_deekshapal_txt);
        titleview.setVisibility(View.VISIBLE);
        titleview.setText(chapterTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable backIcon = ContextCompat.getDrawable(this,R.drawable.ic_arrow_back_white_24dp);
        // SRC_ATOP tints the back arrow white while keeping its shape; clicking it finishes the
        // activity.
        backIcon.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ColorPrimary));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    private void showProgress(String message) {
        findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
    }


    private void setupTabs(List<ChapterSectionModel> chapterSectionModelList , int size) {
        // Exactly one subsection hides the tab strip; an empty list still leaves it visible.
        if (size == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        SynopsisAdapter adapter = new SynopsisAdapter(this,getSupportFragmentManager(), tabLayout.getTabCount(), chapterSectionModelList , 0, 0, chapterId, sectionId, favourited);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter, so it must follow setAdapter.
        // setTabListener then installs this activity as the selection listener.
        tabLayout.setupWithViewPager(viewPager);
        setTabListener();
    }

    /**
     * Returns quietly on a null model or when nothing has registered. Otherwise each registered
     * fragment is cast to QBFragment, so only QBFragment instances may be registered.
     */
    public void dispatchResponse(ResourceModel model) {
        if (model == null || fragments == null)
            return;

        for (Map.Entry<String, Fragment> fragment : fragments.entrySet()) {
            ((QBFragment) fragment.getValue()).updateItem(model);
        }

    }

    public void registerFragment(String key, Fragment fragment) {
        if (fragments == null)
            fragments = new HashMap<String, Fragment>();
        // A duplicate key replaces the earlier fragment.
        fragments.put(key, fragment);
    }

    public void unregisterFragment(String key) {
        if (fragments != null)
            fragments.remove(key);
    }

    private void setTabListener() {
        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step with the tapped tab; unselect and reselect need no action.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public DifficultyList getSynopsisData() {
        return synopsisData;
    }
}
