/*
 * Shows a paged list of notifications fetched through ApiClient, adding each page to a
 * RecyclerView as the user scrolls down. pagingState holds the current page, the total page count
 * and a loading flag. The scroll listener reads it before requesting the next page, and the
 * response handler updates it from the reply's pagination. Failed requests show an error toast or
 * a retry view that resends the same request. A tap on the transparent container acts as a back
 * press.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ApiResponse;
import unnamed.CounterHolder;
import unnamed.Notification;
import unnamed.NotificationAdapter;
import unnamed.NotificationList;
import unnamed.Pagination;
import unnamed.ApiRequest;

public class NotificationListFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    /**
     * Shared by the scroll listener, loadPage callers and onPageLoaded. The loading flag blocks
     * duplicate requests while one page is in flight.
     */
    private CounterHolder pagingState = new CounterHolder();
    private static final String COURSE_TYPE_TAG = "course_type_tag";

    private NotificationAdapter notificationAdapter;

    public static NotificationListFragment newInstance() {
        NotificationListFragment fragment = new NotificationListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView  = inflater.inflate(R.layout.fragment_notification_list, container, false);
        setupClickListeners();
        return rootView;
    }

    private void setupClickListeners() {
        rootView.findViewById(R.id.lin_transperent_container).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        // The first request asks for the page after the holder's initial currentPage.
        loadPage(true, pagingState.currentPage + 1);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_notification);

        //init
        notificationAdapter = new NotificationAdapter(getActivity());
        recyclerView.setAdapter(notificationAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    int closestChildCount = layoutManager.getChildCount();
                    int totalCount = layoutManager.getItemCount();
                    int pastVisible = layoutManager.findFirstVisibleItemPosition();
                    if (!pagingState.loading && !isLastPage()) {
                        // Loads when the last item is on screen. For example, 5 children visible
                        // from position 15 with 20 items gives 20 >= 20, so the next page is
                        // requested.
                        if ((closestChildCount + pastVisible) >= totalCount) {
                            setLoading(true);
                            AppUtils.log("...", "Last Item Wow !");
                            showProgress("");
                            loadPage(true, pagingState.currentPage + 1);
                        }
                    }
                }
            }
        });



    }

    private void loadSampleNotifications() {
        List<Notification> notifications = new ArrayList<>();
        // Builds 20 local items, with even indexes typed "link" and odd ones "announcement". Each
        // item's sort index comes from DeviceUtils.getItemType, and the result replaces the
        // adapter's contents.
        for (int i = 0; i < 20; i++) {
            Notification notification = new Notification();
            notification.setId("4");
            notification.setMessage("Notcation tet asdsada asdasda asdasdas  asd asd er  sdfs " + i);
            notification.setRead(false);


            if (i % 2 == 0) {
                notification.setType("link");
                notification.setLink("https://google.com");
                notification.setCreatedAt(DeviceUtils.formatTimeAgo(1454743786l));
            } else {
                notification.setCreatedAt(DeviceUtils.formatTimeAgo(1454757775l));
                notification.setType("announcement");
            }

            notification.setSortIndex(DeviceUtils.getItemType(notification));

            notifications.add(notification);
        }
        notificationAdapter.setNotifications(notifications);
    }

    private void loadPage(boolean pageable, int page) {
        showProgress("");
        ApiRequest request = new ApiRequest();

        List<ApiUrls.QueryParam> queryParams = new ArrayList<>();
        // The page number goes both to the URL builder and to the "page" query parameter.
        queryParams.add(new ApiUrls.QueryParam("page", page + ""));

        request.setUrl(ApiUrls.notificationsUrl(page, queryParams));

        request.setMethod(Request.Method.GET);
        request.setResponse(new NotificationList());
        request.setApiVersion(2);

        if (pageable) {
            // Paged requests carry the "pagination" tag.
            request.setTag("pagination");
        }

        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {

                onPageLoaded(request);

            }
        });
        new ApiClient().execute(request);
    }

    private void onPageLoaded(ApiRequest request) {
        // The reply can arrive after the fragment is detached, so nothing is touched unless it is
        // still added.
        if (isAdded()) {
            AppUtils.log(request.getMessage());

            // A status of 0 is treated as success; anything else takes the error path.
            if (request.getStatus() == 0) {
                NotificationList response = (NotificationList) request.getResponse();
                // A reply without meta has no paging to record; appendNotifications shows the empty view.
                if (response.getMeta() != null) {
                    applyPageInfo(response.getMeta().getPagination());
                }
                appendNotifications(response);
            } else {

                request.getMessage();
                ApiResponse errorResp = request.getResponse();
                if (errorResp != null) {
                    if (errorResp.getError() != null) {
                        // Shows the "errorMessage" entry from the error details and lets
                        // DeviceUtils react to the error code. A reply without an error object
                        // falls back to the retry view.
                        String errorMessage = "" + errorResp.getError().getDetails().get("errorMessage");
                        DeviceUtils.handleErrorCode(getActivity(), errorResp.getError().getCode());
                        AppUtils.showToast(getActivity(), errorMessage);
                    } else {
                        showErrorState(request);
                    }

                }

                // Clearing the flag lets a later scroll request the page again.
                setLoading(false);

            }

            // Progress is hidden after both success and failure.
            hideProgress();
        }

    }

    private void showNotifications(List<Notification> notifications) {
        if (notificationAdapter != null) {
            notificationAdapter.setNotifications(notifications);
        }
    }

    private void appendNotifications(NotificationList notifications) {
        if (notifications != null && notifications.getNotifications() != null) {
            if (notifications.getMeta() != null && notifications.getMeta().getPagination().getTotalCount() > 0) {
                setEmptyVisible(false);
                // Inserts each item at a growing index that starts from the current count, so a
                // new page is added after the existing rows in its own order.
                int index = notificationAdapter.getItemCount();
                for (Notification notification : notifications.getNotifications()) {
                    notificationAdapter.addNotification(notification, index);
                    index++;
                }

            } else {
                // A missing meta, or a total count of 0, shows the empty view instead of adding
                // rows.
                setEmptyVisible(true);
            }
        }
    }

    private void showErrorState(ApiRequest request) {
        showRetryView(request);
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
    }

    /**
     * Retrying resends the same request, so its callback still routes the result to onPageLoaded.
     */
    private void showRetryView(final ApiRequest request) {
        if (request != null) {
            FrameLayout retryLayout = (FrameLayout) rootView.findViewById(R.id.retry_frame_container);
            retryLayout.setVisibility(View.VISIBLE);
            TextView tvRetry = (TextView) retryLayout.findViewById(R.id.tv_error_msg);
            final String error = "" + request.getMessage();
            tvRetry.setText(error);

            retryLayout.findViewById(R.id.img_retry_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRetryView();
                    showProgress("Loading...");
                    retryRequest(request);
                }
            });
        }
    }

    private void retryRequest(ApiRequest request) {
        // Reuses the original request, with its URL and callback unchanged.
        new ApiClient().execute(request);
    }

    private void hideRetryView() {
        rootView.findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
    }

    private void showProgress(String label) {

        if (rootView != null) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);

        }
    }

    private void hideProgress() {
        if (rootView != null) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
        }
    }

    private boolean isLastPage() {
        // Example: currentPage 3 and totalPages 3 gives true, so scrolling loads nothing more.
        return pagingState.totalPages <= pagingState.currentPage;
    }

    private void applyPageInfo(Pagination paginationInfo) {
        // Recreates the holder if it is missing, copies the reply's current and total pages, and
        // ends the loading state.
        if (pagingState == null) {
            pagingState = new CounterHolder();
        }

        pagingState.currentPage = paginationInfo.getCurrentPage();
        pagingState.totalPages = paginationInfo.getTotalPages();
        setLoading(false);
    }

    private void setLoading(boolean loading) {
        pagingState.loading = loading;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_transperent_container:
                getActivity().onBackPressed();
        }
    }
}
