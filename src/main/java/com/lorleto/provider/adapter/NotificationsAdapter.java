/*
 * Shows a pageable list of notifications in a RecyclerView and asks a LoadMoreListener for the
 * next page when the last position is bound. The caller owns the list. It adds fetched
 * notifications to the same List it passed in, calls setHasMore(false) when no further pages
 * exist, and then calls reset, which redraws the rows and clears the loading flag so another page
 * can be requested. getItemViewType decides whether a position is a notification row or the
 * load-more row, and onCreateViewHolder inflates the matching layout.
 */
package com.lorleto.provider.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.listeners.LoadMoreListener;
import com.lorleto.provider.models.Notification;
import com.lorleto.provider.utils.AppUtils;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is held by reference, not copied, so items the caller adds appear once
     * reset or another notify call runs.
     */
    private List<Notification> items;
    private LayoutInflater inflater;
    private LoadMoreListener loadMoreListener;
    private ItemClickListener<Notification> itemClickListener;

    /**
     * Set when a page is requested and cleared only by reset. Binding the last row again before
     * reset therefore does not call onLoadMore a second time.
     */
    private boolean loading = false;
    /**
     * Starts true, so the first bind of the last position asks for a page until setHasMore(false)
     * is called.
     */
    private boolean hasMore = true;

    public NotificationsAdapter(Context context, List<Notification> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the load-more layout; 0 and any other value get a notification row.
        switch (viewType) {
            case 1:
                return new LoadMoreViewHolder(inflater.inflate(R.layout.row_load_more, parent, false));
            case 0:
            default:
                return new NotificationViewHolder(inflater.inflate(R.layout.row_notifications, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Paging fires when the last position (getItemCount() - 1) is bound. Example: with 20
        // items, binding position 19 calls onLoadMore once and positions 0 to 18 do not. An empty
        // list has a count of 0, so no position is bound and nothing is requested from here.
        if (position >= (getItemCount() - 1) && hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
        // The load-more row has no data to bind, so only type 0 rows read from items.
        if (getItemViewType(position) == 0) {
            Notification item = items.get(position);
            ((NotificationViewHolder) holder).bind(item);
        }
    }

    // While more pages are available, the last row is shown as the load-more row (type 1).
    @Override
    public int getItemViewType(int position) {
        // Example: with 20 items and hasMore true, position 19 is type 1 and positions 0 to 18 are
        // type 0; once hasMore is false, every position is type 0.
        return (hasMore && (items.size() > 0) && (position == items.size() - 1)) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Call after adding a page or changing hasMore. notifyDataSetChanged rebinds the rows and
     * recomputes view types, and clearing loading lets the next bind of the last position request
     * another page.
     */
    public void reset() {
        notifyDataSetChanged();
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemClickListener(ItemClickListener<Notification> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView titleView;
        private TextView requestNumberView;
        private TextView messageView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            titleView = itemView.findViewById(R.id.tv_title);
            requestNumberView = itemView.findViewById(R.id.tv_request_number);
            messageView =  itemView.findViewById(R.id.tv_message);
        }

        @SuppressLint("DefaultLocale")
        void bind(final Notification notification) {
            dateView.setText(AppUtils.convertGmtToLocalTime(notification.getCreatedAt()));
            titleView.setText(notification.getTitle());
            // Prefixes the request number with "# ", so 42 becomes "# 42"; the lint suppression
            // covers formatting with the default locale.
            requestNumberView.setText(String.format("# %d", notification.getRequestNumber()));
            messageView.setText(notification.getMessage());

            // A new listener is attached on every bind so it captures this row's notification.
            // getAdapterPosition is read at click time, so it reports the row's current position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getAdapterPosition(), notification);
                    }
                }
            });
        }
    }

}
