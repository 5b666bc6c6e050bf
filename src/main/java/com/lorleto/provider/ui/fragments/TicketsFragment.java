/*
 * Shows a paged, pull-to-refresh list of complaint tickets, with the fragment acting as its own
 * ApiCallback for each ComplaintsPage. onActivityCreated builds the adapter on the items list and
 * asks for the first page. The adapter's load-more call and a swipe both go through loadTickets,
 * which works out the page from how many items are held. onSuccess appends the tickets and stops
 * paging when a page comes back short. The loading flag allows one request at a time and is
 * cleared by onSuccess, onError and onFinish. Tapping a ticket opens its chat.
 */
package com.lorleto.provider.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.TicketsAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.ComplaintsPage;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.listeners.LoadMoreListener;
import com.lorleto.provider.models.ServiceRequestTicket;
import com.lorleto.provider.utils.Navigator;

import java.util.ArrayList;
import java.util.List;

public class TicketsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ApiCallback<ComplaintsPage>, LoadMoreListener {
    private static final String TAG = TicketsFragment.class.getSimpleName();

    public static TicketsFragment newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("com.lorleto.provider.argsInstance", instance);
        TicketsFragment fragment = new TicketsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView noContentText;
    private ProgressBar progressBar;

    private TicketsAdapter adapter;
    /**
     * Shared with the adapter and appended to in place. Its size decides which page is requested
     * next.
     */
    private List<ServiceRequestTicket> items;
    /**
     * 1-based page number sent to getComplaints.
     */
    private int page = 1;
    /**
     * The server's per-page size. It is 0 until the first response arrives.
     */
    private int perPage = 0;
    /**
     * True while a getComplaints call is running.
     */
    private boolean loading = false;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (getActivity() != null) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(),
                    R.drawable.divider);

            DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);

            // The divider is added only when the drawable resolves. Without it the list has no
            // decoration.
            if (drawable != null) {
                decoration.setDrawable(drawable);
                recyclerView.addItemDecoration(decoration);
            }
        }
        items = new ArrayList<>();
        adapter = new TicketsAdapter(getActivity(), items);
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ItemClickListener<ServiceRequestTicket>() {
            @Override
            public void onItemClick(int position, ServiceRequestTicket ticket) {
                Navigator.openTicketsChat(getActivity(), ticket.getId(),
                        ticket.getServiceRequestId(), ticket.getType(), ticket.getStatus());
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // items was just replaced with an empty list, so the first page is always requested here.
        if (items.size() == 0) {
            loadTickets(false);
        }
    }


    private void loadTickets(boolean clear) {
        // A call made during a running load is dropped. The swipe spinner is stopped because this
        // gesture will get no answer of its own.
        if (loading) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // A swipe starts over from page 1 with an empty list and turns paging back on.
        if (clear) {
            items.clear();
            perPage = 0;
            page = 1;
            adapter.setHasMore(true);
        }

        // Derived from what is already held. With perPage 10 and 25 items, the page is 25 / 10 + 1
        // = 3. While perPage is 0, page is left as it is, which avoids dividing by zero.
        if (perPage > 0) {
            page = (items.size() / perPage) + 1;
        }

        // The full-screen bar is shown only for a first page that was not started by a swipe,
        // which shows its own spinner.
        if (page == 1 && !clear) {
            progressBar.setVisibility(View.VISIBLE);
        }

        loading = true;
        ApiRepository.getInstance().getComplaints(page, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void onRefresh() {
        loadTickets(true);
    }

    @Override
    public void onLoadMore() {
        loadTickets(false);
    }


    @Override
    public void onSuccess(ComplaintsPage response) {
        progressBar.setVisibility(View.GONE);
        // An empty first page shows the no-content message; an empty later page ends paging.
        perPage = response.getMeta().getPerPage();
        // If getActivity() returns null, the page is discarded, but loading is still cleared below.
        if (getActivity() != null) {
            if (items.isEmpty() && response.getTickets().size() == 0) {
                noContentText.setText(getResources().getString(R.string.msg_no_tickets));
                noContentText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                items.addAll(response.getTickets());
                // A short page ends paging. With perPage 20 and an item count of 7, the adapter
                // gets setHasMore(false).
                if (response.getMeta().getItemCount() < response.getMeta().getPerPage()) {
                    adapter.setHasMore(false);
                }
                perPage = response.getMeta().getPerPage();
                adapter.reset();
                noContentText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        refreshLayout.setRefreshing(false);
        loading = false;
    }

    @Override
    public void onError(ApiResponse error) {
        // Handled the same as onFinish: tickets already shown are kept, and a later swipe or
        // load-more tries again.
        onFinish();
    }

    @Override
    public void onFinish() {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        loading = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are bound here because onActivityCreated, which runs after this, uses them.
        refreshLayout = view.findViewById(R.id.swipe_to_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        noContentText = view.findViewById(R.id.tx_no_content);
    }

}
