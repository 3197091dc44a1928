/*
 * Shows questions in a full-screen swipeable pager, starting at a given position, and keeps
 * fetching later pages until the current page number reaches the total. The fragment arguments
 * carry the first page of questions, the chapter, section and subsection ids, the mark and
 * difficulty filters, and the page counters. Each showResources call first requests the next page,
 * then adds its list to the pager adapter. The next page comes from the subsection endpoint or the
 * filtered section endpoint, depending on fragmentType. Each successful response calls
 * showResources again, so pages load one after another. PageState holds the pagination counts from
 * subsection responses.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.adpters.QuestionSwipePagerAdapter;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.Pagination;
import unnamed.ResourceModel;
import unnamed.SectionDetailsModel;
import unnamed.SubsectionDetailsModel;

public class QuestionSwipeFragment extends DialogFragment {
    /**
     * The first page of questions from the arguments. Later pages are not appended here; they go
     * straight to the pager adapter.
     */
    private List<ResourceModel> resources;
    /**
     * Index of the question to show first. It also picks the toolbar title, so it must be a valid
     * index into resources.
     */
    private int currentPosition;
    private View rootView;
    private ViewPager pager;
    private QuestionSwipePagerAdapter pagerAdapter;
    private int chapterId;
    private int sectionId;
    private int subsectionId;
    /**
     * Difficulty filter, always sent as the difficulties parameter of section requests.
     */
    int difficultyId;
    /**
     * Passed to the pager adapter. The endpoint choice uses fragmentType instead.
     */
    private int typeFragment;
    private boolean paginationRequest;
    /**
     * Filled from the ISFAVOURITED argument. It adds the bookmark filter to section requests and
     * turns off caching for both endpoints.
     */
    private boolean favourited;
    /**
     * The last page requested. showResources stops requesting once it equals totalPages.
     */
    private int currentPage;
    private int totalPages;
    private PageState pageState = new PageState();
    /**
     * Set in onDestroy so that showResources stops starting new page requests.
     */
    private boolean destroyed = false;
    private static final String paginationPrefix = "pagination";

    /**
     * Mark value meaning no mark filter; any other markId adds a marks parameter to section
     * requests.
     */
    private static final int NO_VALUE = -1;
    int markId;
    int resourcePageNo;
    private boolean bookmarked;
    /**
     * Read from the CURRENTFRAGMENT key, which only newInstanceForSubsection stores. Instances
     * from newInstance read it as 0 and take the section endpoint.
     */
    private int fragmentType;

    /**
     * Builds the dialog for section questions. The list must really be an ArrayList, because it is
     * cast for putParcelableArrayList. The bookmarked argument is stored under the ISFAVOURITED
     * key, which readArguments places in favourited.
     */
    public static QuestionSwipeFragment newInstance(List<ResourceModel> resourceModels, int currentPosition, int typeFragment, boolean bookmarked, boolean isPagination,
                                             int selectedChapterId, int selectedSectionId, int resourcePageNo, int markId,int difficulties, int currentPage,
                                             int totalPage) {
        Bundle bundle = new Bundle();
        QuestionSwipeFragment fragment = new QuestionSwipeFragment();
        bundle.putParcelableArrayList("QUESTION_SWIPE_RESOURCE_LIST", (ArrayList<? extends Parcelable>) resourceModels);
        bundle.putInt("QUESTION_SWIPE_RESOURCE_LIST_POSTION", currentPosition);
        bundle.putInt("QUESTION_SWIPE_TYPE_FRAGMENT", typeFragment);
        bundle.putBoolean("QUESTION_SWIPE_ISFAVOURITED", bookmarked);
        bundle.putBoolean("QUESTION_SWIPE_ISPAGINATIONREQUEST", isPagination);
        bundle.putInt("QUESTION_SWIPE_SELECTED_CHAPTER_ID", selectedChapterId);
        bundle.putInt("QUESTION_SWIPE_SELECTED_SECTION_ID", selectedSectionId);
        bundle.putInt("QUESTION_SWIPE_RESOURCEPAGE_NO", resourcePageNo);
        bundle.putInt("QUESTION_SWIPE_MARKID", markId);
        bundle.putInt("QUESTION_SWIPE_DIFFICULTIES",difficulties);
        bundle.putInt("QUESTION_SWIPE_CURRENTPAGE",currentPage);
        bundle.putInt("QUESTION_SWIPE_TOTALPAGE",totalPage);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Builds the dialog for subsection questions. It adds the subsection id and stores
     * typeFragment a second time as the fragment type. The favourite, pagination, mark and
     * difficulty keys are left out, so they read back as false or 0.
     */
    public static DialogFragment newInstanceForSubsection(List<ResourceModel> resourceModels, int currentPosition, int typeFragment,
                                             int selectedChapterId, int selectedSectionId, int selectedSubsectionId,int currentPage,
                                             int totalPage) {
        Bundle bundle = new Bundle();
        QuestionSwipeFragment fragment = new QuestionSwipeFragment();
        bundle.putParcelableArrayList("QUESTION_SWIPE_RESOURCE_LIST", (ArrayList<? extends Parcelable>) resourceModels);
        bundle.putInt("QUESTION_SWIPE_RESOURCE_LIST_POSTION", currentPosition);
        bundle.putInt("QUESTION_SWIPE_TYPE_FRAGMENT", typeFragment);
        bundle.putInt("QUESTION_SWIPE_SELECTED_CHAPTER_ID", selectedChapterId);
        bundle.putInt("QUESTION_SWIPE_SELECTED_SECTION_ID", selectedSectionId);
        bundle.putInt("QUESTION_SWIPE_SELECTED_SUBSECTION_ID", selectedSubsectionId);
        bundle.putInt("QUESTION_SWIPE_CURRENTPAGE",currentPage);
        bundle.putInt("QUESTION_SWIPE_TOTALPAGE",totalPage);
        bundle.putInt("QUESTION_SWIPE_CURRENTFRAGMENT",typeFragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        // The full-screen theme is always applied here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyMaterialTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_question_swipe, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        pager = (ViewPager) rootView.findViewById(R.id.pager_ques_swipe);
        setupToolbar((Toolbar) rootView.findViewById(R.id.tool_bar_QBswipe));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter must exist before showResources adds the first page. The current item is
        // selected only after the questions are added, so the index points into loaded data.
        super.onActivityCreated(savedInstanceState);
        setupPager();
        showResources(resources);
        selectCurrentItem();
    }

    private void setupPager() {
        new LinearLayoutManager(getActivity());
        pagerAdapter = new QuestionSwipePagerAdapter(getChildFragmentManager(), getActivity(), typeFragment);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Requests the next page before adding the given list. For example, with currentPage 1 and
     * totalPages 3, the first call requests page 2 and that response requests page 3. The response
     * for page 3 finds the counters equal and only adds its list. After onDestroy no request
     * starts, but the list is still added.
     */
    private void showResources(List<ResourceModel> resources) {
        if(!destroyed){
            if(fragmentType==2){
                if(currentPage != totalPages){
                    currentPage++;
                    loadPage(currentPage,bookmarked);
                }
            }else {
                if (currentPage != totalPages){
                    currentPage++;
                    // isPagination becomes true once pageState has a current count; only
                    // subsection responses set that count, through updateState.
                    loadPaginatedQuestions(favourited, pageState.currentCount != 0, chapterId, sectionId, currentPage,markId,difficultyId);
                }
            }
        }
        pagerAdapter.addQuestions(resources, currentPosition);
    }

    private void selectCurrentItem() {
        pager.setCurrentItem(currentPosition);
    }

    private void readArguments(Bundle arguments) {
        // Nothing is read unless the list key is present, and any other missing key reads as 0 or
        // false.
        if (arguments != null && arguments.containsKey("QUESTION_SWIPE_RESOURCE_LIST")) {
            resources = arguments.getParcelableArrayList("QUESTION_SWIPE_RESOURCE_LIST");
            currentPosition = arguments.getInt("QUESTION_SWIPE_RESOURCE_LIST_POSTION");
            typeFragment = arguments.getInt("QUESTION_SWIPE_TYPE_FRAGMENT");
            chapterId = arguments.getInt("QUESTION_SWIPE_SELECTED_CHAPTER_ID");
            sectionId = arguments.getInt("QUESTION_SWIPE_SELECTED_SECTION_ID");
            subsectionId = arguments.getInt("QUESTION_SWIPE_SELECTED_SUBSECTION_ID");
            favourited = arguments.getBoolean("QUESTION_SWIPE_ISFAVOURITED");
            paginationRequest = arguments.getBoolean("QUESTION_SWIPE_ISPAGINATIONREQUEST");
            currentPage = arguments.getInt("QUESTION_SWIPE_CURRENTPAGE");
            totalPages = arguments.getInt("QUESTION_SWIPE_TOTALPAGE");
            resourcePageNo = arguments.getInt("QUESTION_SWIPE_RESOURCEPAGE_NO");
            markId = arguments.getInt("QUESTION_SWIPE_MARKID");
            difficultyId = arguments.getInt("QUESTION_SWIPE_DIFFICULTIES");
            fragmentType = arguments.getInt("QUESTION_SWIPE_CURRENTFRAGMENT");
        }
    }

    private void setupToolbar(Toolbar toolbar) {
        TextView tvCenterTitle = (TextView) toolbar.findViewById(R.id.tv_center_title);
        tvCenterTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvCenterTitle.setVisibility(View.VISIBLE);
        if (resources != null) {
            // Titles the dialog with the chapter name of the question at currentPosition.
            tvCenterTitle.setText(resources.get(currentPosition).getChapterName());
        }
        toolbar.findViewById(R.id.rel_notifications_container).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.header_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Records the counts from the latest subsection response. It marks the end once the current
     * page equals the total, for example page 3 of 3.
     */
    private void updateState(Pagination pagination) {
        if (pageState == null) {
            pageState = new PageState();
        }
        pageState.currentCount = pagination.getCurrentPage();
        pageState.totalCount = pagination.getTotalPages();
        if(pageState.currentCount==pageState.totalCount){
            setEndReached(true);
        }else {
            setEndReached(false);
        }
    }

    private void setEndReached(boolean isEnd) {
        pageState.endReached = isEnd;
    }

    /**
     * True when both counts are equal, which includes both being 0 before any page has been
     * recorded.
     */
    private boolean isLastPage() {
        return pageState.totalCount == pageState.currentCount;
    }

    /**
     * Builds an include value such as "resource:page(size|2)", with the size taken from
     * ApiUrls.QUESTION_PAGE_SIZE. The cacheable flag follows the favourited field, not the
     * bookmarked argument.
     */
    private void loadPage(int page,boolean bookmarked) {
        ApiRequest apiRequest = new ApiRequest();
        String url = null;
        List<ApiUrls.QueryParam> queryParams = new ArrayList<>();
        queryParams.add(new ApiUrls.QueryParam("include", "resource:page(" + ApiUrls.QUESTION_PAGE_SIZE + "|" + page + ")"));
        if(bookmarked){
            queryParams.add(new ApiUrls.QueryParam("bookmark","1"));
        }
        queryParams.add(new ApiUrls.QueryParam("type", DeviceUtils.getQuestionImageType(getActivity())));
        // Asks the subsection endpoint using the ids from the arguments; the response is parsed as
        // a SubsectionDetailsModel.
        url = ApiUrls.subsectionUrl(chapterId,sectionId,subsectionId,queryParams);
        apiRequest.setUrl(url);
        apiRequest.setMethod(Request.Method.GET);
        apiRequest.setCacheable(!favourited);
        apiRequest.setResponse(new SubsectionDetailsModel());
        apiRequest.setApiVersion(3);
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest data) {
                onPageLoaded(data);
            }
        });
        new ApiClient().execute(apiRequest);
    }

    /**
     * A total count of zero shows the empty view and skips showResources, so no further page is
     * requested. Otherwise the pagination counts are recorded before the page is shown, and
     * showing it may request the next one. On error only the code is passed on; no message is
     * shown.
     */
    private void onPageLoaded(ApiRequest data) {
        AppUtils.log(data.getMessage());
        // check error
        if (data.getStatus() == 0) {
            // success
            SubsectionDetailsModel model = (SubsectionDetailsModel) data.getResponse();
            if(model.getResource().getMeta().getPagination().getTotalCount()==0){
                rootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
            }else {
                updateState(model.getResource().getMeta().getPagination());
                if(model != null){
                    showResources(model.getResource().getResources());
                }
            }
        } else {
            data.getMessage();
            ApiResponse apiResponse = data.getResponse();
            String errorText = null;
            if (apiResponse != null && apiResponse.getError() != null) {
                errorText = apiResponse.getError().getDetails().get("errorMessage");
                errorText = errorText + "";
                DeviceUtils.handleErrorCode(getActivity(), apiResponse.getError().getCode());
            }
        }
    }

    /**
     * The page include is always sent, marks only when markId is not NO_VALUE, and bookmark only
     * when the favourited argument is true. Difficulties are always sent, even as 0. Caching
     * follows the favourited field, not the argument.
     */
    private void loadPaginatedQuestions(boolean favourited, boolean isPagination, int chapterId, int sectionId,int currentPage,int markId,int difficulty) {
        ApiRequest apiRequest = new ApiRequest();
        String url = null;
        List<ApiUrls.QueryParam> queryParams = new ArrayList<>();
        queryParams.add(new ApiUrls.QueryParam("include", "resource:page(" + ApiUrls.QUESTION_PAGE_SIZE + "|" + currentPage + ")"));
        if (markId != NO_VALUE) {
            queryParams.add(new ApiUrls.QueryParam("marks", markId + ""));
        }

        if (favourited) {
            queryParams.add(new ApiUrls.QueryParam("bookmark", "1"));
        }
        queryParams.add(new ApiUrls.QueryParam("difficulties", difficulty + ""));
        queryParams.add(new ApiUrls.QueryParam("type", DeviceUtils.getQuestionImageType(getActivity())));
        url = ApiUrls.sectionsFilteredUrl(chapterId, sectionId, queryParams);
        apiRequest.setUrl(url);
        apiRequest.setMethod(Request.Method.GET);
        apiRequest.setCacheable(!this.favourited);

        apiRequest.setResponse(new SectionDetailsModel());
        // onPaginatedLoaded only processes responses that carry a tag; a response without one is
        // just logged.
        apiRequest.setTag(buildCacheKey(isPagination));
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest data) {

                onPaginatedLoaded(data);
            }
        });
        new ApiClient().execute(apiRequest);
    }

    /**
     * Runs only while the fragment is added. A successful response hands its resource list to
     * showResources, which can request the next page. After any tagged response, success or
     * failure, endReached is cleared.
     */
    private void onPaginatedLoaded(ApiRequest data) {
       if (isAdded()) {
           AppUtils.log(data.getMessage());
           if(data.getTag()!=null){
               AppUtils.log(data.getTag());
               if (isAdded()) {
                   // check error
                   if (data.getStatus() == 0) {
                       // success
                       showResources(((SectionDetailsModel) data.getResponse()).getResourceList().getResources());
                   } else {
                       data.getMessage();
                       ApiResponse apiResponse = data.getResponse();
                       String errorText = null;
                       if (apiResponse != null && apiResponse.getError() != null) {
                           errorText = apiResponse.getError().getDetails().get("errorMessage");
                           errorText = errorText + "";
                           DeviceUtils.handleErrorCode(getActivity(), apiResponse.getError().getCode());
                       }
                   }
               }
               setEndReached(false);
           }else {
               AppUtils.log(data.getTag());
           }
        }
    }

    /**
     * Builds the tag from the pagination flag, markId and pageState.difficulty, not difficultyId.
     * For example, true, 5 and 0 give "paginationmark5difficulties0".
     */
    private String buildCacheKey(boolean pagination) {
        return (pagination ? paginationPrefix : "") + "mark" + markId + "difficulties" + pageState.difficulty;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Holds the pagination counts from the latest subsection response and whether the last page
     * was reached.
     */
    class PageState {
        int currentCount;
        int totalCount;
        int difficulty;
        boolean endReached;
        int pageSize;
        ArrayList<Integer> selectedIds =new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
