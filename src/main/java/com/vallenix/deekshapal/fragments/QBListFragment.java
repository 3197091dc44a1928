/*
 * Lists a chapter section's questions filtered by mark type, difficulty and bookmark flag. When
 * the chosen difficulty's pages run out, it moves to the difficulty one position earlier in
 * QuestionBankActivity's difficulty list, down to index 0, with a header row for each difficulty.
 * Every request is tagged with a key built from an optional pagination prefix, the mark type and
 * the selected difficulty. handleResponse drops responses whose key no longer matches, then runs
 * updatePagination, handleResult to place the rows, and onPageLoaded to decide whether to advance
 * the difficulty or fetch again. The fragment registers with the activity under its mark type and
 * removes itself in onDestroy.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.vallenix.deekshapal.QuestionBankActivity;
import com.vallenix.deekshapal.R;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ApiResponse;
import unnamed.ChapterSectionModel;
import unnamed.FiltersList;
import unnamed.Pagination;
import unnamed.ResourceAdapter;
import unnamed.ResourceModel;
import unnamed.SectionDetailsModel;
import unnamed.ApiRequest;

public class QBListFragment extends Fragment {

    private View rootView;

    private boolean favourited;
    private ProgressBar progressBar;
    private int chapterId;
    private int sectionId;
    /**
     * Difficulty id chosen for this fragment, -1 by default. It marks the first block of results,
     * while paginationState.selectedDifficulty tracks the block currently being loaded.
     */
    private int difficulty = -1;
    private int markType;
    /**
     * Mark type meaning no mark filter. fetchPage then omits the marks parameter.
     */
    private static final int noMarkType = -1;
    /**
     * Next question number. setDifficulty resets it to 1; otherwise numbering continues across
     * pages and difficulties.
     */
    private int nextNumber = 1;

    private ResourceAdapter adapter;
    private ListPaginationState paginationState = new ListPaginationState();

    private static final String markTypeKey = "resource_marktype_tag";
    private static final String sectionIdKey = "resource_sectionid_tag";
    private static final String chapterIdKey = "resource_chapterid_tag";
    private static final String difficultyTypeKey = "resource_difficultytype_tag";
    private static final String favouritedKey = "resource_favourited_tag";


    private static final String paginationTag = "pagination";

    /**
     * Creates an unfiltered list with no mark type and difficulty -1. No bookmark flag is stored,
     * so it reads as false.
     */
    public static QBListFragment newInstance(ChapterSectionModel chapterSectionModel, int chapterId) {
        QBListFragment fragment = new QBListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(chapterIdKey, chapterId);
        bundle.putInt(sectionIdKey, chapterSectionModel.getSectionId());
        bundle.putInt(markTypeKey, noMarkType);
        bundle.putInt(difficultyTypeKey, -1);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment newInstanceForResource(int chapterid, int sectionId, int markType, int difficulty, boolean favourite) {
        QBListFragment fragment = new QBListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(chapterIdKey, chapterid);
        bundle.putInt(sectionIdKey, sectionId);
        bundle.putInt(markTypeKey, markType);
        bundle.putInt(difficultyTypeKey, difficulty);
        bundle.putBoolean(favouritedKey, favourite);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_resource_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadArguments(getArguments());
        ((QuestionBankActivity) getActivity()).addFragment(markType + "", this);
        setupRecycler();
        // Runs after setupRecycler, so the adapter exists before any results are added.
        reloadPage();
    }


    private void loadArguments(Bundle arguments) {
        if (null == arguments || !arguments.containsKey(chapterIdKey)) {
            return;
        }
        chapterId = arguments.getInt(chapterIdKey);
        sectionId = arguments.getInt(sectionIdKey);
        markType = arguments.getInt(markTypeKey);
        difficulty = arguments.getInt(difficultyTypeKey);
        favourited = arguments.getBoolean(favouritedKey);
    }

    /**
     * Restarts the walk at the fragment's difficulty. selectedDifficulty must be set before
     * fetchPage because the request's tag key is built from it, and lastDifficulty is reset so
     * isAllLoaded measures from the new start.
     */
    private void reloadPage() {
        paginationState.selectedDifficulty = difficulty;
        paginationState.lastDifficulty = difficulty;
        fetchPage(favourited, false, chapterId, sectionId, 1, markType, difficulty);
    }


    /**
     * Only a different id triggers a reload. Passing the current id leaves the list as it is.
     */
    public void setDifficulty(int difficultyId) {
        if (difficulty != difficultyId) {
            difficulty = difficultyId;
            reloadPage();
            nextNumber = 1;
        }
    }

    private void setupRecycler() {
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_study_materials_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ResourceAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // isAllLoaded also checks the difficulty walk, so scrolling continues into
                    // earlier difficulties after the current one runs out.
                    if (!paginationState.loading && !isAllLoaded()) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            setLoading(true);
                            AppUtils.log("TestDev", "Last Item Wow !");
                            showProgress("Loading question_bank_more items..");
                            AppUtils.log("DEEKSHAURL", "tHROUGH sCROLL" + paginationState.selectedDifficulty);
                            // After advanceDifficulty, currentPage is 0, so this sends page 1 of
                            // the new difficulty with an unpaginated key and handleResult adds a
                            // header. Otherwise the paginated key makes handleResult just append.
                            fetchPage(favourited, paginationState.currentPage != 0, chapterId, sectionId, paginationState.currentPage + 1, markType, paginationState.selectedDifficulty);
                            //Do pagination.. i.e. fetch new data
                        }
                    }
                }
            }
        });
    }

    /**
     * Linear search of the activity's difficulty list for the id. An unknown id or a missing list
     * gives 0: for ids [3, 5, 7], id 7 gives 2 and id 9 gives 0.
     */
    public int indexOfDifficulty(int difficultyId) {
        int ret = 0;
        if (((QuestionBankActivity) getActivity()).getDifficultyList() != null) {
            List<FiltersList.Difficulty> difficulties = ((QuestionBankActivity) getActivity()).getDifficultyList().getDifficulties();
            if (difficulties != null) {
                if (difficulties != null) {
                    for (int i = 0; i < difficulties.size(); i++) {
                        if (difficulties.get(i).getDifficultyId() == difficultyId) {
                            ret = i;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns null for an empty list or for a position at or past the end.
     */
    private FiltersList.Difficulty difficultyAt(int position) {
        List<FiltersList.Difficulty> difficulties = ((QuestionBankActivity) getActivity()).getDifficultyList().getDifficulties();
        return null != difficulties && difficulties.size() > 0 && difficulties.size() > position ? difficulties.get(position) : null;
    }

    /**
     * True when the selected difficulty has no further page and lastDifficulty (the starting
     * difficulty, or the one most recently exhausted) sits at index 0. With ids [3, 5, 7] started
     * at 7, that holds only after 3 runs out.
     */
    private boolean isAllLoaded() {
        return paginationState.totalPages <= paginationState.currentPage
                && indexOfDifficulty(paginationState.lastDifficulty) == 0;
    }

    /**
     * True when the fragment's difficulty is first in the list or is unknown, since
     * indexOfDifficulty returns 0 for both.
     */
    private boolean isFirstDifficulty() {
        return indexOfDifficulty(difficulty) == 0;
    }

    /**
     * Runs after handleResult has placed the rows. Example with ids [3, 5, 7] starting at 7: page
     * 1 of 1 returns 4 items, so the last page is reached but not everything is loaded.
     * advanceDifficulty then selects 5, and because 4 items is a short page, page 1 of 5 is
     * fetched at once instead of waiting for a scroll.
     */
    public void onPageLoaded(Pagination pagination, String key) {
        if (null == paginationState) {
            paginationState = new ListPaginationState();
        }
        // Repeats what updatePagination already stored, so the checks below use this response's
        // counts.
        paginationState.currentPage = pagination.getCurrentPage();
        paginationState.totalPages = pagination.getTotalPages();

        if (isLastPageReached(pagination)) {
            //check if it's truly last difficulty
            if (!isAllLoaded()) {
                advanceDifficulty(pagination, key);
                // A page of 10 or more items leaves the next difficulty to the scroll listener. A
                // shorter page fetches it immediately.
                if (!hasFullPage(pagination) && !isAllLoaded()) {
                    fetchPage(favourited, false, chapterId, sectionId, 1, markType, paginationState.selectedDifficulty);
                    AppUtils.log("DEEKSHAURL", "tHROUGH NOT COMPLETED LIST" + paginationState.selectedDifficulty);
                } else {
                    hideProgress();
                }
            } else {
                hideProgress();
            }
        } else {
            hideProgress();
        }
        // Clears loading whichever branch ran, including after the follow-up fetch has been sent.
        setLoading(false);
    }

    private boolean isLastPageReached(Pagination pagination) {
        return pagination.getTotalPages() <= paginationState.currentPage;
    }

    private boolean hasFullPage(Pagination pagination) {
        // Compares this response's item count with a fixed 10.
        return pagination.getCount() >= 10;
    }

    /**
     * Page counters drop to 0, so the next request is page 1 with an unpaginated key. The finished
     * difficulty is recorded as visited and as lastDifficulty, and selectedDifficulty becomes the
     * id one index lower. At index 0 the selection stays put, and since lastDifficulty now has
     * index 0, isAllLoaded becomes true.
     */
    private void advanceDifficulty(Pagination pagination, String key) {
        if (isLastPageReached(pagination) && !isAllLoaded()) {
            paginationState.currentPage = 0;
            paginationState.totalPages = 0;
            paginationState.visitedDifficulties.add(paginationState.selectedDifficulty);
            paginationState.lastDifficulty = paginationState.selectedDifficulty;
            int index = indexOfDifficulty(paginationState.selectedDifficulty);
            if (index > 0) {
                index--;
                if (difficultyAt(index) != null) {
                    paginationState.selectedDifficulty = difficultyAt(indexOfDifficulty(paginationState.selectedDifficulty) - 1).getDifficultyId();
                }
            }
        }
    }

    private void setLoading(boolean loading) {
        if (null != paginationState)
            paginationState.loading = loading;
    }

    /**
     * @param difficultyId difficulty
     */
    private void fetchPage(boolean favourite, boolean paginated, int chapterid, int sectionId, int page, int markTypeId, int difficultyId) {
        // Every request shows the progress bar; onPageLoaded or the error branch hides it.
        showProgress("Loading...");
        ApiRequest apiRequest = new ApiRequest();
        List<ApiUrls.QueryParam> queryParams = new ArrayList<>();
        queryParams.add(new ApiUrls.QueryParam("include", "resource:page(" + ApiUrls.QUESTION_PAGE_SIZE + "|" + page + ")"));
        if (markTypeId != noMarkType) {
            queryParams.add(new ApiUrls.QueryParam("marks", markTypeId + ""));
        }
        if (favourite) {
            queryParams.add(new ApiUrls.QueryParam("bookmark", "1"));
        }
        // The difficulties parameter is always sent, even when it holds the default -1.
        queryParams.add(new ApiUrls.QueryParam("difficulties", difficultyId + ""));
        queryParams.add(new ApiUrls.QueryParam("type", DeviceUtils.getQuestionImageType(getActivity())));


        apiRequest.setUrl(ApiUrls.sectionsFilteredUrl(chapterid, sectionId, queryParams));

        apiRequest.setMethod(Request.Method.GET);
        apiRequest.setResponse(new SectionDetailsModel());
        // Bookmark lists are requested as not cacheable. This follows the favourited field, not
        // the favourite parameter.
        apiRequest.setCacheable(!favourited);
        // The tag is built from paginationState.selectedDifficulty at send time, not from
        // difficultyId, so callers keep the two equal. handleResponse compares it with the key
        // that is current when the response arrives.
        apiRequest.setTag(buildCurrentKey(paginated));
        apiRequest.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleResponse(response);
            }
        });

        new ApiClient().execute(apiRequest);
    }


    private String buildCurrentKey(boolean paginationEnabled) {
        // For example, markType 2 and selectedDifficulty 5 give mark2difficulties5, or
        // paginationmark2difficulties5 when paginated.
        return (paginationEnabled ? paginationTag : "") + "mark" + markType + "difficulties" + paginationState.selectedDifficulty;
    }

    private String buildKey(int markTypeId, int difficultyType, boolean withPagination) {
        return (withPagination ? paginationTag : "") + "mark" + markTypeId + "difficulties" + difficultyType;
    }

    private boolean isCurrentKey(String key) {
        // Accepts the current key with or without the pagination prefix, ignoring case.
        return key.equalsIgnoreCase(buildCurrentKey(false)) || key.equalsIgnoreCase(buildCurrentKey(true));
    }

    private boolean isPaginatedKey(String key) {
        // Any key containing the prefix counts as a follow-up page of the same difficulty.
        return key.contains(paginationTag);
    }

    private void handleResponse(ApiRequest apiRequest) {
        // The callback can arrive after the fragment is detached, when its views and activity are
        // no longer usable.
        if (!isAdded()) {
            return;
        }
        AppUtils.log(apiRequest.getMessage());
        // responses whose key no longer matches the current filters are ignored
        if (null == apiRequest.getTag() || !isCurrentKey(apiRequest.getTag())) {
            AppUtils.log(apiRequest.getTag());
            // Early returns leave loading untouched; it is cleared by a later response whose key
            // does match.
            return;
        }
        AppUtils.log(apiRequest.getTag());
        if (isAdded()) {
            if (apiRequest.getStatus() == 0) {
                SectionDetailsModel sectionDetailsModel = (SectionDetailsModel) apiRequest.getResponse();
                // Pagination is stored first because handleResult passes the page counts to the
                // adapter and onPageLoaded reads them.
                updatePagination(sectionDetailsModel.getResourceList().getMeta().getPagination());

                handleResult(sectionDetailsModel, apiRequest.getTag());
                onPageLoaded(sectionDetailsModel.getResourceList().getMeta().getPagination(), apiRequest.getTag());

            } else {
                String resourceType = apiRequest.getMessage();
                ApiResponse baseResponse = apiRequest.getResponse();

                if (null != baseResponse && null != baseResponse.getError()) {
                    String errorMessage = "" + baseResponse.getError().getDetails().get("errorMessage");

                    DeviceUtils.handleErrorCode(getActivity(), baseResponse.getError().getCode());
                }
                // Hiding progress here and clearing loading below lets a later scroll retry.
                hideProgress();
            }
        }
        setLoading(false);
    }

    private boolean matchesCurrentKey(String key) {
        return key.equals(buildKey(markType, paginationState.selectedDifficulty, false));
    }

    private boolean matchesCurrentPaginatedKey(String key) {
        return key.equals(buildKey(markType, paginationState.selectedDifficulty, true));
    }

    private boolean matchesDefaultKey(String key) {
        // The default key identifies the first unpaginated page of the fragment's own difficulty,
        // that is, a fresh load from reloadPage.
        return key.equals(buildKey(markType, difficulty, false));
    }

    private boolean matchesDefaultPaginatedKey(String key) {
        return key.equals(buildKey(markType, difficulty, true));
    }

    /**
     * Used for the first page of a later difficulty in the walk. It adds a header with that
     * difficulty's name, an empty-marker row if there are no questions, then the questions.
     */
    private void showResults(List<ResourceModel> items) {
        insertHeader();
        if (items.size() == 0) {
            insertEmptyItem();
        }
        appendItems(items);
    }

    /**
     * Used for a fresh load, so the list is cleared first. The first difficulty shows the empty
     * text instead of a header. Any other starting difficulty gets a header row and, when empty,
     * an empty-marker row.
     */
    private void showResultsAfterReset(List<ResourceModel> items) {
        adapter.clearItems();
        if (isFirstDifficulty()) {
            if (items.size() == 0) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }
        } else {
            insertHeader();
            if (items.size() == 0) {
                insertEmptyItem();
            }
        }
        appendItems(items);
    }

    private void updatePagination(Pagination pagination) {
        if (null == paginationState) {
            paginationState = new ListPaginationState();
        }
        paginationState.currentPage = pagination.getCurrentPage();
        paginationState.totalPages = pagination.getTotalPages();
    }

    private void handleResult(SectionDetailsModel res, String title) {
        if (null == res || null == adapter) {
            return;
        }
        // The empty text is hidden for every result; only showResultsAfterReset can show it again.
        setEmptyVisible(false);
        List<ResourceModel> items = res.getResourceList().getResources();
        if (isPaginatedKey(title)) {
            appendItems(items);
        } else if (matchesDefaultKey(title)) {
            showResultsAfterReset(items);
        } else {
            showResults(items);
        }
    }

    private void appendItems(List<ResourceModel> items) {
        for (ResourceModel question : items) {
            numberItem(question);
        }

        if (paginationState == null) paginationState = new ListPaginationState();

        // Passes the fragment's own difficulty, not selectedDifficulty, together with the stored
        // page counts.
        adapter.addQuestions(items, favourited, false,
                chapterId, sectionId, 1, markType, difficulty,
                paginationState.currentPage, paginationState.totalPages);
    }

    private void numberItem(ResourceModel question) {
        if (null != adapter && null != question) {
            question.setQuestionNo(nextNumber);
            nextNumber++;
        }
    }

    private void insertHeader() {
        // indexOfDifficulty maps an unknown id to 0, so such a header takes the first difficulty's
        // name. The header is left out only when that position is out of range.
        FiltersList.Difficulty difficulty = difficultyAt(indexOfDifficulty(paginationState.selectedDifficulty));
        if (null != difficulty) {
            ResourceModel header = new ResourceModel();
            header.setQuestionsRow(false);
            header.setDynamicViewType(ResourceAdapter.TYPE_HEADER);
            header.setHeaderName(difficulty.getDifficultyName());
            adapter.addItem(header);
        }
    }


    private void insertEmptyItem() {
        // Added under the same condition as the header.
        if (null != difficultyAt(indexOfDifficulty(paginationState.selectedDifficulty))) {
            ResourceModel itemNoData = new ResourceModel();
            itemNoData.setQuestionsRow(false);
            itemNoData.setDynamicViewType(ResourceAdapter.TYPE_EMPTY);
            adapter.appendItem(itemNoData);
        }

    }


    private void setEmptyVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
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

    public void updateItem(ResourceModel questionModel) {
        if (null != adapter) {
            // Forwarded to the adapter; does nothing before setupRecycler has run.
            adapter.refreshFavorite(questionModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity may already be gone, in which case no removal is done.
        if (null != getActivity()) {
            ((QuestionBankActivity) getActivity()).removeFragment(markType + "");
        }
    }

    /**
     * Per-fragment paging and walk state. currentPage and totalPages belong to selectedDifficulty,
     * lastDifficulty is the starting or most recently exhausted difficulty, and
     * visitedDifficulties collects the exhausted ones.
     */
    class ListPaginationState {
        int currentPage, totalPages;
        boolean loading;
        int selectedDifficulty;
        int lastDifficulty;
        ArrayList<Integer> visitedDifficulties = new ArrayList<>();
    }


}
