/*
 * Shows one subsection's questions as an endlessly scrolling list. onActivityCreated reads the ids
 * from the arguments, requests page 1, registers with the host SynopsisActivity under the
 * subsection id and then builds the RecyclerView. Each response passes through handleResponse into
 * updatePagination and addItems, which numbers the questions and hands them to the adapter.
 * Scrolling to the last row requests currentPage + 1, while PaginationState.loading blocks
 * duplicate requests. Paging stops once currentPage equals totalPages, and onDestroy removes the
 * registration using the same subsection-id key.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.SynopsisActivity;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ApiResponse;
import unnamed.ChapterSectionModel;
import unnamed.Pagination;
import unnamed.ResourceModel;
import unnamed.SubsectionDetailsModel;
import unnamed.SubsectionResourceAdapter;
import unnamed.ApiRequest;

public class QBFragment extends Fragment {

    private View rootView;
    private SubsectionResourceAdapter adapter;
    /**
     * Shared by the scroll listener and the response handling. currentPage and totalPages come
     * from the latest response, and loading stays true from a scroll-triggered request until its
     * page is applied or it fails.
     */
    private PaginationState paginationState = new PaginationState();
    /**
     * Next question number to assign. Nothing here resets it, so numbering runs on across pages:
     * if the first page holds 10 questions, the second starts at 11.
     */
    private int nextNumber = 1;
    private boolean favourite;
    private int chapterId;
    private int sectionId;
    private int subSectionId;
    private boolean spareFlag;

    private static final String subSectionIdKey = "CHAPTER_SECTION_EXTRA_TAG_SUB_SECTIONID";

    public static final String tagGetAllId = "TAG_GETALL_ID";
    private static final String chapterId_key = "CHAPTER_SECTION_EXTRA_TAG_CHAPTERID";
    private static final String sectionId_key = "CHAPTER_SECTION_EXTRA_TAG_SECTIONID";
    private static final String favouriteId_key = "CHAPTER_SECTION_EXTRA_TAG_IS_FAVOURITE";

    /**
     * Only chapterId, sectionId, the model's section id (stored as the subsection id) and
     * isFavourite go into the arguments. The other parameters are not kept.
     */
    public static QBFragment newInstance(ChapterSectionModel chapterSectionModel, int position, int lastViewedImagePosition, int chapterId, int sectionId, boolean isFavourite) {
        QBFragment fragment = new QBFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(chapterId_key, chapterId);
        bundle.putInt(sectionId_key, sectionId);
        bundle.putInt(subSectionIdKey, chapterSectionModel.getSectionId());
        bundle.putBoolean(favouriteId_key, isFavourite);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qb, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Argument loading also sends the first request, before setupRecycler creates the adapter.
        // addItems therefore relies on the response being delivered after this method returns.
        loadArguments(getArguments());
        ((SynopsisActivity) getActivity()).registerFragment(subSectionId + "", this);
        setupRecycler();
    }

    private void loadArguments(Bundle arguments) {
        // With no arguments or no chapter id, the ids stay 0 and no page is requested.
        if (null == arguments || !arguments.containsKey(chapterId_key)) {
            return;
        }
        this.chapterId = arguments.getInt(chapterId_key);
        sectionId = arguments.getInt(sectionId_key);
        subSectionId = arguments.getInt(subSectionIdKey);
        favourite = arguments.getBoolean(favouriteId_key);
        fetchPage(1, favourite);
    }

    private void handleResponse(ApiRequest apiRequest) {
        AppUtils.log(apiRequest.getMessage());
        // Status 0 is success. Any other status takes the error branch.
        if (apiRequest.getStatus() == 0) {
            SubsectionDetailsModel subsectionDetails = (SubsectionDetailsModel) apiRequest.getResponse();
            // An empty subsection shows the empty text and leaves the pagination state at 0 of 0.
            // isLastPage treats that as the last page, so scrolling never requests more.
            if (subsectionDetails.getResource().getMeta().getPagination().getTotalCount() == 0) {
                rootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
            } else {
                updatePagination(subsectionDetails.getResource().getMeta().getPagination());
                if (null != subsectionDetails)
                    addItems(subsectionDetails.getResource().getResources());
            }


        } else {
            String resourceType = apiRequest.getMessage();
            ApiResponse baseResponse = apiRequest.getResponse();

            if (null != baseResponse && null != baseResponse.getError()) {
                String errorMessage = "" + baseResponse.getError().getDetails().get("errorMessage");

                DeviceUtils.handleErrorCode(getActivity(), baseResponse.getError().getCode());
            }
            // Clearing loading lets the next scroll to the bottom retry the failed page.
            setLoading(false);
        }
    }

    private void fetchPage(int page, boolean favourite) {
        AppUtils.log("TestDev", "mPageCount " + page);
        ApiRequest apiRequest = new ApiRequest();
        List<ApiUrls.QueryParam> queryParams = new ArrayList<>();
        // One include value carries ApiUrls.QUESTION_PAGE_SIZE and the page number, separated by a
        // bar. Page 3, for example, ends in |3).
        queryParams.add(new ApiUrls.QueryParam("include", "resource:page(" + ApiUrls.QUESTION_PAGE_SIZE + "|" + page + ")"));
        if (favourite)
            queryParams.add(new ApiUrls.QueryParam("bookmark", "1"));
        queryParams.add(new ApiUrls.QueryParam("type", DeviceUtils.getQuestionImageType(getActivity())));
        apiRequest.setUrl(ApiUrls.subsectionUrl(chapterId, sectionId, subSectionId, queryParams));
        apiRequest.setMethod(Request.Method.GET);
        // Caching follows the favourite field, not the parameter, so bookmark lists are always
        // requested as not cacheable.
        apiRequest.setCacheable(!this.favourite);
        apiRequest.setResponse(new SubsectionDetailsModel());
        apiRequest.setApiVersion(3);
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                // Progress is hidden before handling, so both the success and error paths clear
                // the spinner.
                hideProgress();
                handleResponse(response);
            }
        });

        new ApiClient().execute(apiRequest);
    }

    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;

    private void setupRecycler() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_study_materials_list);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubsectionResourceAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward scrolls are ignored.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (!paginationState.loading && !isLastPage()) {
                        // True when the last adapter row is on screen. For example, 4 visible rows
                        // starting at position 6 of 10 items gives 10 >= 10.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Set before fetching so the repeated onScrolled calls that follow do
                            // not send the same page again.
                            setLoading(true);
                            showProgress("Loading question_bank_more items..");
                            fetchPage(paginationState.currentPage + 1, favourite);
                            //Do pagination.. i.e. fetch new data
                        }
                    }
                }
            }
        });
    }

    public void updateItem(ResourceModel questionModel) {
        if (null != adapter) {
            adapter.updateFavouriteById(questionModel);
        }
    }

    private void addItems(List<ResourceModel> items) {
        for (ResourceModel question : items) {
            numberItem(question);
        }
        // Passes the page counts stored by updatePagination, which handleResponse always runs
        // before this call.
        adapter.addItems(items, favourite, chapterId, sectionId, subSectionId, paginationState.currentPage, paginationState.totalPages);
    }


    private void numberItem(ResourceModel question) {
        // Numbering is skipped when there is no adapter or item, and nextNumber then does not
        // advance.
        if (null != adapter && null != question) {
            question.setQuestionNo(nextNumber);
            nextNumber++;
        }
    }

    private void showProgress(String msg) {
        if (null != rootView) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (null != rootView) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the adapter but keeps nextNumber, so refilled items continue the earlier numbering.
     */
    private void replaceItems(List<ResourceModel> items) {
        adapter.clearItems();
        addItems(items);
    }

    class PaginationState {
        int currentPage, totalPages;
        int spare1, spare2, spare3;
        boolean loading;
    }


    private void updatePagination(Pagination pagination) {
        if (null == paginationState) {
            paginationState = new PaginationState();
        }
        paginationState.currentPage = pagination.getCurrentPage();
        paginationState.totalPages = pagination.getTotalPages();
        Log.d("TAG_GET_PAGINATION ", "currentPageCount" + paginationState.currentPage + ", totalPageCount  " + paginationState.totalPages);
        setLoading(false);
    }


    private void setLoading(boolean loading) {
        paginationState.loading = loading;
    }

    private boolean isLastPage() {
        // A plain equality test. Before any response both values are 0, so the state already
        // counts as the last page.
        return paginationState.totalPages == paginationState.currentPage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity may already be gone when the fragment is destroyed; no unregister is done
        // then.
        if (null != getActivity()) {
            ((SynopsisActivity) getActivity()).unregisterFragment(subSectionId + "");
        }
    }


}
