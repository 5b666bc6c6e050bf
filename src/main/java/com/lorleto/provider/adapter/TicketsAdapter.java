/*
 * Shows a list of support tickets in a RecyclerView. Each row has the creation time converted to
 * local time, a reason label derived from the ticket type, the related request number and the
 * description. Paging uses a shared list: binding the last position asks the LoadMoreListener for
 * more, and the caller adds tickets to the same list, updates hasMore and calls reset. Passing
 * false for showLoadMore to the three-argument constructor turns paging off, so every row is a
 * ticket row and no page is requested.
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
import com.lorleto.provider.models.ServiceRequestTicket;
import com.lorleto.provider.utils.AppUtils;

import java.util.List;

public class TicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to ServiceRequestTicket.getReasonLabel to resolve the reason text.
     */
    private Context context;
    private List<ServiceRequestTicket> items;
    private LayoutInflater inflater;
    private LoadMoreListener loadMoreListener;
    private ItemClickListener<ServiceRequestTicket> itemClickListener;

    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Defaults to false, so the two-argument constructor never shows a load-more row. hasMore
     * stays true there, however, so binding the last position still calls onLoadMore.
     */
    private boolean showLoadMore;

    public TicketsAdapter(Context context, List<ServiceRequestTicket> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public TicketsAdapter(Context context, List<ServiceRequestTicket> items, boolean showLoadMore){
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.showLoadMore = showLoadMore;

        // Turning the row off also clears hasMore, which stops onBindViewHolder from requesting
        // pages.
        if (!this.showLoadMore){
            setHasMore(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new LoadMoreViewHolder(inflater.inflate(R.layout.row_load_more, parent, false));
            case 0:
            default:
                return new TicketViewHolder(inflater.inflate(R.layout.row_my_tickets, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with 15 tickets, hasMore true and a listener set, binding position 14 calls
        // onLoadMore and sets loading until reset.
        if (position >= (getItemCount() - 1) && hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
        // Type 1 rows carry no ticket data, so only type 0 rows read from items.
        if (getItemViewType(position) == 0) {
            ServiceRequestTicket item = items.get(position);
            ((TicketViewHolder) holder).bind(item);
        }
    }

    // The load-more row (type 1) is only used when enabled and more pages are available.
    @Override
    public int getItemViewType(int position) {
        if (!showLoadMore){
            return  0;
        }
        // Example: with showLoadMore and hasMore both true and 15 tickets, position 14 is the
        // load-more row.
        return ((items.size() > 0) && hasMore && (position == items.size() - 1)) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Call after adding tickets or changing hasMore. The rows are redrawn, and clearing loading
     * allows the next page request.
     */
    public void reset() {
        notifyDataSetChanged();
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemClickListener(ItemClickListener<ServiceRequestTicket> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    class TicketViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView titleView;
        private TextView requestNumberView;
        private TextView messageView;

        public TicketViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            titleView = itemView.findViewById(R.id.tv_title);
            requestNumberView = itemView.findViewById(R.id.tv_request_number);
            messageView = itemView.findViewById(R.id.tv_message);
        }

        @SuppressLint("DefaultLocale")
        void bind(final ServiceRequestTicket ticket) {
            dateView.setText(AppUtils.convertGmtToLocalTime(ticket.getCreatedAt()));

            // The title stays empty when the ticket has no type; otherwise it is the label
            // ServiceRequestTicket.getReasonLabel returns for that type.
            String reason = "";
            if (ticket.getType() != null){
                reason = ServiceRequestTicket.getReasonLabel(context, ticket.getType());
            }

            titleView.setText(reason);
            // Prefixes the related request id with "# ", so 7 becomes "# 7".
            requestNumberView.setText(String.format("# %d", ticket.getServiceRequestId()));
            messageView.setText(ticket.getDescription());

            // The listener is replaced on each bind so a click reports this row's ticket and its
            // adapter position at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getAdapterPosition(), ticket);
                    }
                }
            });
        }
    }

}
