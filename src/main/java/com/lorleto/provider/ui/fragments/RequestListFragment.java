/*
 * Shows a paged, pull-to-refresh list of service requests for a single status: pending, accepted
 * or in progress. loadRequests calls the endpoint for that status and passes this fragment as the
 * callback. onSuccess casts the reply by status and hands it to a per-status handler. The handler
 * appends the page to the shared requests list and creates or reuses an adapter, whose load-more
 * listener bumps page and calls loadRequests again. The loading flag allows only one request at a
 * time. Both onSuccess and onError clear that flag, so a request that never calls back would block
 * every later load.
 */
package com.lorleto.provider.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.RequestsAdapter;
import com.lorleto.provider.adapter.StickyRequestsAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.ConfirmedOrdersPage;
import com.lorleto.provider.response.RunningOrdersPage;
import com.lorleto.provider.constants.RequestStatuses.ItemState;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.listeners.LoadMoreListener;
import com.lorleto.provider.models.ScheduleSummary;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.ui.activities.RequestDetailsActivity;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.views.sticky_headers.StickyHeaderLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own raw ApiCallback, so onSuccess receives an untyped Object and decides the
 * concrete reply type from status.
 */
public class RequestListFragment extends BaseFragment implements View.OnClickListener, ApiCallback, ItemClickListener<ServiceRequest>, ReloadablePage {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private View noConnectionView;
    private ImageButton retryButton;
    /**
     * Chooses both the endpoint in loadRequests and the handler in onSuccess. It is restored from
     * the arguments when the fragment is rebuilt.
     */
    private ItemState status;
    /**
     * True only during a pull or programmatic refresh. It keeps loadRequests from showing the
     * progress bar, and it is cleared when the response or error arrives.
     */
    private boolean refreshing = false;
    /**
     * Guards against overlapping requests. loadRequests sets it, and only onSuccess and onError
     * clear it.
     */
    private boolean loading = false;
    /**
     * The page number sent to the server, starting at 1. The load-more listeners increment it
     * before each call, and refresh and onActivityCreated put it back to 1.
     */
    private int page = 1;
    /**
     * Holds every page loaded so far for the current status. It is created lazily by the handlers
     * and afterwards only cleared, never replaced, so adapters built around it keep seeing the
     * same list.
     */
    private List<ServiceRequest> requests;
    private RequestsAdapter requestsAdapter;
    private StickyRequestsAdapter stickyAdapter;
    /**
     * Total item count reported by the latest response. The handlers compare it with
     * requests.size() to decide when to stop offering more pages.
     */
    private int total = 0;
    private static final String TAG = RequestListFragment.class.getSimpleName();

    /**
     * status is kept in a field and in the arguments bundle, which a fragment rebuilt through the
     * default constructor (after a rotation, say) reads it back from in onActivityCreated.
     */
    public static RequestListFragment newInstance(ItemState requestState) {
        RequestListFragment fragment = new RequestListFragment();
        fragment.status = requestState;
        Bundle args = new Bundle();
        args.putSerializable("status", requestState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swipe_to_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.tx_no_content);
        noConnectionView = view.findViewById(R.id.view_no_connection);
        retryButton = noConnectionView.findViewById(R.id.btn_retry);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        retryButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        if (status == null && getArguments() != null) {
            status = (ItemState) getArguments().getSerializable("status");
        }
        // Clearing first means a second onActivityCreated on the same instance reloads the list
        // from page 1 into an empty list instead of appending duplicates.
        if (status != null) {
            if (requests != null) {
                requests.clear();
            }
            page = 1;

            loadRequests(status);
        }
    }

    /**
     * Starts over from page 1. The flag is set before loadRequests so the empty-list check there
     * does not show the progress bar a second time. Each adapter is cleared only for the state it
     * serves. While a load is running the refresh is dropped before anything is cleared, so that
     * load's page still lands on the list it was asked for.
     */
    public void refresh() {
        if (loading) {
            refreshLayout.setRefreshing(false);
            return;
        }
        page = 1;
        refreshing = true;
        if (requests != null) {
            requests.clear();
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (status != null) {
            switch (status) {
                case PENDING:
                    if (stickyAdapter != null) {
                        stickyAdapter.setHasMore(true);
                        stickyAdapter.clearSections();
                    }
                    break;

                case IN_PROGRESS:
                case ACCEPTED:
                    if (requestsAdapter != null) {
                        requestsAdapter.setHasMore(true);
                        requestsAdapter.reset();
                    }
                    break;

            }

            loadRequests(status);
        }
    }

    @Override
    public void reload() {
        refresh();
    }

    /**
     * The progress bar is shown only on a non-refresh load when the list already exists and is
     * empty. On the very first load, requests is still null, so this check does not show it.
     */
    private void loadRequests(ItemState state) {

        if (!refreshing) {
            if (requests != null && requests.size() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        // a request is already running
        if (loading) {
            // Also stops the swipe spinner, because the dropped request will not reach onSuccess
            // or onError to stop it.
            refreshLayout.setRefreshing(false);
            return;
        }

        loading = true;

        // PENDING and any other state use the unaccepted-orders endpoint. Every result comes back
        // to this fragment's onSuccess, onError or onFinish.
        switch (state) {
            case ACCEPTED:
                ApiRepository.getInstance().getConfirmedOrders(page, RequestListFragment.this);
                break;
            case IN_PROGRESS:
                ApiRepository.getInstance().getRunningOrders(page, RequestListFragment.this);
                break;
            case PENDING:
            default:
                ApiRepository.getInstance().getUnacceptedOrders(page, RequestListFragment.this);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the no-connection view and asks again for the same page number that failed.
            case R.id.btn_retry:
                noConnectionView.setVisibility(View.GONE);
                loadRequests(status);
        }
    }

    /**
     * A pending reply is a summary split into five groups. It counts as empty only when all five
     * groups are empty. Otherwise the groups are appended in a fixed order: pending, accepted, in
     * progress, completed, cancelled. The sticky-header adapter then gets the whole summary
     * through setSchedule.
     */
    private void handlePending(ScheduleSummary data) {

        if (data.getPending().size() == 0 && data.getAccepted().size() == 0 && data.getInProgress().size() == 0 && data.getCompleted().size() == 0 && data.getCancelled().size() == 0) {
            emptyView.setText(getResources().getString(R.string.msg_no_pending_requests));
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (requests == null) {
                requests = new ArrayList<>();
            }

            requests.addAll(data.getPending());
            requests.addAll(data.getAccepted());
            requests.addAll(data.getInProgress());
            requests.addAll(data.getCompleted());
            requests.addAll(data.getCancelled());

            // Walks the whole accumulated list, not just this page. Every item on screen, earlier
            // pages included, ends up tagged PENDING whatever group it came from.
            for (ServiceRequest request : requests) {
                request.setState(ItemState.PENDING);
            }

            if (stickyAdapter == null) {
                StickyHeaderLayoutManager manager = new StickyHeaderLayoutManager();
                if (recyclerView.getLayoutManager() == null) {
                    recyclerView.setLayoutManager(manager);
                }

                stickyAdapter = new StickyRequestsAdapter(getActivity());
                stickyAdapter.setItemClickListener(this);
                recyclerView.setAdapter(stickyAdapter);
                stickyAdapter.setLoadMoreListener(new LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        page += 1;
                        loadRequests(status);
                    }
                });
            } else {
                // An adapter object exists but the RecyclerView has none attached, which happens
                // with a freshly created view. A new adapter is built and wired up, and an
                // existing layout manager is kept.
                if (recyclerView.getAdapter() == null) {
                    StickyHeaderLayoutManager manager = new StickyHeaderLayoutManager();
                    if (recyclerView.getLayoutManager() == null) {
                        recyclerView.setLayoutManager(manager);
                    }

                    stickyAdapter = new StickyRequestsAdapter(getActivity());
                    stickyAdapter.setItemClickListener(this);
                    recyclerView.setAdapter(stickyAdapter);
                    stickyAdapter.setLoadMoreListener(new LoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            page += 1;
                            loadRequests(status);
                        }
                    });
                }
            }

            stickyAdapter.setSchedule(data);

            // Paging stops when everything is loaded or one page holds it all. For example, a
            // total of 8 with 10 per page turns load-more off after the first reply.
            if (requests.size() == total || data.getTotal() <= data.getPerPage()) {
                stickyAdapter.setHasMore(false);
                stickyAdapter.reset();
            }

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends an accepted page, tagging each item ACCEPTED. The adapter is created on first use or
     * when the view lost it. Otherwise the existing adapter, already built on this same requests
     * list, is just reset after the append.
     */
    private void handleAccepted(ConfirmedOrdersPage data) {
        if (data.getRequests().size() == 0) {
            emptyView.setText(getResources().getString(R.string.msg_no_accepted_requests));
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {

            if (requests == null) {
                requests = new ArrayList<>();
            }

            for (ServiceRequest request : data.getRequests()) {
                request.setState(ItemState.ACCEPTED);
            }

            requests.addAll(data.getRequests());

            if (requestsAdapter == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                requestsAdapter = new RequestsAdapter(getActivity(), requests);
                requestsAdapter.setItemClickListener(this);
                recyclerView.setAdapter(requestsAdapter);
                requestsAdapter.setLoadMoreListener(new LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        page += 1;
                        loadRequests(status);
                    }
                });
            } else {
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    requestsAdapter = new RequestsAdapter(getActivity(), requests);
                    requestsAdapter.setItemClickListener(this);
                    recyclerView.setAdapter(requestsAdapter);
                    requestsAdapter.setLoadMoreListener(new LoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            page += 1;
                            loadRequests(status);
                        }
                    });
                } else {
                    requestsAdapter.reset();
                }
            }

            // With a total of 23 and pages of 10, the sizes go 10, 20, 23, and only the third page
            // turns load-more off.
            if (requests.size() == total) {
                requestsAdapter.setHasMore(false);
                requestsAdapter.reset();
            }


            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as handleAccepted, but the items are tagged IN_PROGRESS and a different empty
     * message is used. Both handlers share the requestsAdapter field, since a fragment serves only
     * one status.
     */
    private void handleInProgress(RunningOrdersPage data) {
        if (data.getRequests().size() == 0) {
            emptyView.setText(getResources().getString(R.string.msg_no_in_progress_requests));
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {

            if (requests == null) {
                requests = new ArrayList<>();
            }

            for (ServiceRequest request : data.getRequests()) {
                request.setState(ItemState.IN_PROGRESS);
            }

            requests.addAll(data.getRequests());

            if (requestsAdapter == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                requestsAdapter = new RequestsAdapter(getActivity(), requests);
                requestsAdapter.setItemClickListener(this);
                recyclerView.setAdapter(requestsAdapter);
                requestsAdapter.setLoadMoreListener(new LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        page += 1;
                        loadRequests(status);
                    }
                });
            } else {
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    requestsAdapter = new RequestsAdapter(getActivity(), requests);
                    requestsAdapter.setItemClickListener(this);
                    recyclerView.setAdapter(requestsAdapter);
                    requestsAdapter.setLoadMoreListener(new LoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            page += 1;
                            loadRequests(status);
                        }
                    });
                } else {
                    requestsAdapter.reset();
                }
            }

            if (requests.size() == total) {
                requestsAdapter.setHasMore(false);
                requestsAdapter.reset();
            }


            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The pending cast is unguarded. The accepted and in-progress casts catch
        // ClassCastException, log it and skip the handler. In every branch the flags below are
        // still cleared.
        if (status.ordinal() == ItemState.PENDING.ordinal()) {
            ScheduleSummary scheduleSummary = (ScheduleSummary) data;
            total = scheduleSummary.getTotal();
            handlePending(scheduleSummary);
        } else if (status.ordinal() == ItemState.ACCEPTED.ordinal()) {
            try {
                ConfirmedOrdersPage ordersData = (ConfirmedOrdersPage) data;
                total = ordersData.getTotal();
                handleAccepted(ordersData);
            } catch (ClassCastException ce) {
                Logger.error(TAG, ce.getMessage());
            }
        } else if (status.ordinal() == ItemState.IN_PROGRESS.ordinal()) {
            try {
                RunningOrdersPage inProgressData = (RunningOrdersPage) data;
                total = inProgressData.getTotal();
                handleInProgress(inProgressData);
            } catch (ClassCastException ce) {
                Logger.error(TAG, ce.getMessage());
            }
        }

        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        refreshing = false;
        // Clearing loading last re-opens loadRequests, so the next load-more or refresh can start.
        loading = false;
    }

    @Override
    public void onItemClick(int position, ServiceRequest data) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), RequestDetailsActivity.class);
            Bundle bundle = new Bundle();
            // The details screen reads the id under this key. Its request code ties the result
            // back to onActivityResult.
            bundle.putLong("service_request_id", data.getId());
            intent.putExtras(bundle);
            startActivityForResult(intent, RequestDetailsActivity.REQUEST_CODE_REFRESH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestDetailsActivity.REQUEST_CODE_REFRESH) {
                // Refreshes only when no load or refresh is already running. A detail screen that
                // returns RESULT_OK during a load leaves the list as it is.
                if (!loading && !refreshing) {
                    refresh();
                }
            }
        }
    }

    @Override
    public void onFinish() {
        onError(null);
    }

    @Override
    public void onError(ApiResponse response) {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        refreshing = false;
        loading = false;
        noConnectionView.setVisibility(View.VISIBLE);
    }

}
