/*
 * Shows a paged list of notifications fetched through ApiRepository, with swipe-to-refresh and
 * load-more. onViewCreated binds the views, then onActivityCreated builds the adapter around the
 * items list and requests the first page. loadData works out the page number and starts a request,
 * guarded by the loading flag so only one request runs at a time; onSuccess, onError and onFinish
 * clear that flag. onSuccess appends each page to items, keeps a trailing empty Notification as a
 * load-more placeholder while more remain, and tells the adapter whether more pages exist.
 */
package com.lorleto.provider.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.NotificationsAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.NoticesPage;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.listeners.LoadMoreListener;
import com.lorleto.provider.models.Notification;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Navigator;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ApiCallback<NoticesPage>, LoadMoreListener {

    private static final String TAG = NotificationListFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private List<Notification> items;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private NotificationsAdapter adapter;
    /**
     * Page number to request next; starts at 1 and is recomputed from items.size() once perPage is
     * known.
     */
    private int page = 1;
    /**
     * Per-page size from the last successful response; 0 means none has arrived yet, so loadData
     * leaves page unchanged.
     */
    private int perPage = 0;
    /**
     * True while a request is in flight; loadData returns early while it is set, so a refresh or
     * load-more during a fetch is dropped.
     */
    private boolean loading = false;

    /**
     * Stores the given instance number in the arguments under a fixed key; it is not read anywhere
     * in this class.
     */
    public static NotificationListFragment newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("com.lorleto.provider.argsInstance", instance);
        NotificationListFragment fragment = new NotificationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFragmentShown() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same list instance is passed to the adapter below; onSuccess changes it and then
        // calls adapter.reset().
        items = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // getActivity() is null when the fragment is detached; the divider is then skipped, as it
        // is when the drawable lookup returns null.
        if (getActivity() != null) {
            Drawable dividerLine = ContextCompat.getDrawable(getActivity(), R.drawable.divider);
            DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            if (dividerLine != null) {
                itemDecorator.setDrawable(dividerLine);
                recyclerView.addItemDecoration(itemDecorator);
            }
        }

        refreshLayout.setOnRefreshListener(this);

        adapter = new NotificationsAdapter(getActivity(), items);
        // onLoadMore calls loadData(false), so the next page is added to the items already loaded.
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener<Notification>() {
            @Override
            public void onItemClick(int position, Notification item) {
                Logger.log("Item Type", item.getType() + "");
                // Each notification type opens its own screen; unknown types are ignored
                switch (item.getType()) {
                    // Codes 50, 60 and 80 all open the ticket chat with the same extra arguments;
                    // 30 and 40 open request details, and 70 opens request comments.
                    case 30:
                    case 40:
                        Navigator.openRequestDetails(NotificationListFragment.this.getActivity(), item.getReferenceId());
                        break;
                    case 50:
                    case 60:
                        Navigator.openTicketsChat(NotificationListFragment.this.getActivity(), item.getReferenceId(), 0L, "", 10);
                        break;
                    case 80:
                        Navigator.openTicketsChat(NotificationListFragment.this.getActivity(), item.getReferenceId(), 0L, "", 10);
                        break;
                    case 70:
                        Navigator.openRequestComments(NotificationListFragment.this.getActivity(), item.getReferenceId(), "");
                        break;
                }
            }
        });

        // The first load passes false, so page stays 1, perPage stays 0 and no progress bar is
        // shown.
        loadData(false);
    }

    private void loadData(boolean clearExisting) {
        // Skipping while a request runs also stops the spinner that the swipe gesture started.
        if (loading) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // A refresh empties the list and resets paging, so the request that follows is for page 1.
        if (clearExisting) {
            items.clear();
            perPage = 0;
            page = 1;
        }
        // Next page follows from how many items are already loaded
        if (perPage > 0) {
            // perPage holds the per-page size from the last response, and items may end with
            // the load-more placeholder. With 20 per page, 20 items plus the placeholder gives 21
            // / 20 + 1 = page 2.
            page = (items.size() / perPage) + 1;
        }

        // The progress bar is shown only for a refresh. The first load from onActivityCreated
        // starts with clearExisting false and shows none.
        if (page == 1 && clearExisting) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Set before the request so that a second call arriving before the response is ignored.
        loading = true;
        ApiRepository.getInstance().getNotifications(page, this);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public void onSuccess(NoticesPage data) {
        progressBar.setVisibility(View.GONE);
        // perPage is stored even when the fragment is detached, and the next loadData uses it to
        // compute the page.
        perPage = data.getMeta().getPerPage();
        // The list and the views are only updated while getActivity() is non-null, but the flag
        // and spinner are always reset.
        if (getActivity() != null) {
            // Drop the trailing load-more placeholder before appending the new page
            if (items.size() > 0)
                items.remove(items.size() - 1);
            items.addAll(data.getNotifications());
            // With a total of 45 and 20 per page, pages 1 and 2 leave 40 items, so a placeholder
            // is appended (41). Page 3 removes it and adds 5, giving 45, which equals the total,
            // so hasMore becomes false.
            if (data.getMeta().getTotal() == items.size() || data.getMeta().getTotal() == 0) {
                Log.i(TAG, "onResultReady: false");
                adapter.setHasMore(false);
            } else {
                items.add(new Notification());
                Log.i(TAG, "onResultReady: true" + data.getMeta().getTotal() + " " + items.size());
                adapter.setHasMore(true);
            }
            // A total of 0 shows the empty message; any other total hides it.
            if (data.getMeta().getTotal() == 0) {
                emptyView.setText(getResources().getString(R.string.msg_no_notifications));
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            adapter.reset();
        }
        refreshLayout.setRefreshing(false);
        loading = false;
    }

    @Override
    public void onError(ApiResponse response) {
        // An error leaves items and paging unchanged, so the next load requests the same page
        // again.
        refreshLayout.setRefreshing(false);
        loading = false;
    }

    @Override
    public void onFinish() {
        // Clears the same state as onError, so either path lets the next loadData proceed.
        refreshLayout.setRefreshing(false);
        loading = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views must be bound here because onActivityCreated uses them directly.
        refreshLayout = view.findViewById(R.id.swipe_to_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.tx_no_content);
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain the four view ids that onViewCreated looks up.
        return R.layout.fragment_recycler_view;
    }
}
