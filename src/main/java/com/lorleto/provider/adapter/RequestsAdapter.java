/*
 * Shows a pageable list of service requests in a RecyclerView. Each row summarises the service,
 * request number, attributes, schedule, price, payment icon, status and ticket count. While
 * hasMore is true and the list is not empty, getItemCount adds one extra position after the
 * requests, and getItemViewType marks it as the load-more row (type 1). Binding that final
 * position asks the LoadMoreListener for a page. The caller then appends to the shared list,
 * updates hasMore and calls reset to redraw and allow the next request.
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
import com.lorleto.provider.models.RequestAttribute;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.utils.AppUtils;
import com.lorleto.provider.utils.CurrencyFormat;

import java.util.List;

public class RequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to look up the localized strings shown for collect-and-return dates, free requests and
     * ticket counts.
     */
    private Context context;
    /**
     * Held by reference; the caller appends later pages to this same list.
     */
    private List<ServiceRequest> items;
    private LayoutInflater inflater;

    private LoadMoreListener loadMoreListener;
    private ItemClickListener<ServiceRequest> itemClickListener;

    /**
     * Set when a page is requested and cleared only by reset, so the footer row bound again before
     * the page arrives does not request twice.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    public RequestsAdapter(Context context, List<ServiceRequest> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new LoadMoreViewHolder(inflater.inflate(R.layout.row_load_more, parent, false));
            case 0:
            default:
                return new RequestViewHolder(inflater.inflate(R.layout.row_my_requests, parent, false));
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItemCount includes the footer row, so this fires when that row is bound. Example: 10
        // requests with hasMore true give a count of 11, and binding position 10 calls onLoadMore.
        // With an empty list the count is 0 and nothing fires here.
        if (position >= (getItemCount() - 1) && hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
        // Position items.size() is the type 1 footer with no data behind it, so items.get only
        // sees indices 0 to size - 1.
        if (getItemViewType(position) == 0) {

            final ServiceRequest item = items.get(position);
            ((RequestViewHolder) holder).bind(item);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Call after appending a page or changing hasMore. notifyDataSetChanged also picks up the new
     * getItemCount, which adds or drops the footer row, and clearing loading allows the next
     * request.
     */
    public void reset() {
        notifyDataSetChanged();
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemClickListener(ItemClickListener<ServiceRequest> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // While more pages are available, a load-more row (type 1) follows the last request.
    @Override
    public int getItemViewType(int position) {
        // Example: with 10 requests and hasMore true, position 10 is type 1. With hasMore false
        // there is no position 10 at all.
        return ((items.size() > 0) && hasMore && (position == items.size())) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // 10 requests give 11 while hasMore is true and 10 once it is false; an empty or null list
        // gives 0, so no footer is shown for it.
        return items == null ? 0 : items.size() + ((items.size() > 0) && hasMore ? 1 : 0);
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }


    class RequestViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView requestIdView;
        private TextView attributesView;
        private TextView statusView;
        private TextView dateView;
        private TextView amountView;
        private TextView ticketsNumberView;
        private TextView ticketsView;
        private TextView paymentTypeView;

        public RequestViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_service_title);
            requestIdView = itemView.findViewById(R.id.tv_service_request_id);
            attributesView = itemView.findViewById(R.id.tv_attributes);
            statusView = itemView.findViewById(R.id.tv_status);
            dateView = itemView.findViewById(R.id.tv_date_scheduled);
            amountView = itemView.findViewById(R.id.tv_payment_amount);
            ticketsNumberView = itemView.findViewById(R.id.tv_tickets_number);
            ticketsView = itemView.findViewById(R.id.tv_tickets);
            paymentTypeView = itemView.findViewById(R.id.tv_payment_type);
        }

        @SuppressLint("DefaultLocale")
        public void bind(final ServiceRequest item) {
            titleView.setText(item.getServiceName());
            requestIdView.setText(String.format("# %d", item.getId()));

            StringBuilder attributes = new StringBuilder();

            // Builds one line per attribute as "key - value", or just the value when the key is
            // null, with lines joined by newlines. For example, keys "Size" and null with values
            // "L" and "Blue" give "Size - L\nBlue". The joined text is passed through
            // AppUtils.stripHtml before display.
            for (RequestAttribute attr : item.getAttributes()) {
                if (attributes.length() > 0){
                    attributes.append("\n");
                }
                attributes.append(attr.getKey() != null ? attr.getKey() + " - " : "");
                attributes.append(attr.getValue());
            }
            attributesView.setText(AppUtils.stripHtml(attributes.toString()));

            // Collect-and-return requests show a fixed label instead of the selected time.
            // getRequestType must be non-null here, since equals is called on it.
            if (item.getRequestType().equals("collect_and_return")){
                dateView.setText(context.getResources().getString(R.string.collect_and_return));
            } else {
                dateView.setText(AppUtils.formatTicketDate(item.getSelectedTime()));
            }

            // A free request (flag 1) shows the free label and blanks the payment type. Otherwise
            // the amount is the upper-cased currency code, a space and CurrencyFormat's rendering
            // of the cost, for example "usd" becomes "USD " plus the formatted cost, and the
            // payment type label follows in parentheses.
            if (item.getFreeOfCharge() == 1) {
                amountView.setText(context.getResources().getString(R.string.free_of_charge));
                paymentTypeView.setText("");
            } else {
                String feeText = String.format("%s %s",
                        item.getCurrency().toUpperCase(),
                        CurrencyFormat.format(item.getCost()));
                amountView.setText(feeText);
                paymentTypeView.setText(" ("+ item.getPaymentTypeLabel() +")");
            }

            statusView.setText(item.getStatusLabel());

            ticketsNumberView.setText(String.valueOf(item.getTicketsCount()));
            // The singular label is used only for exactly one ticket; 0 and 2 or more use the
            // plural.
            ticketsView.setText(item.getTicketsCount() == 1 ?
                    context.getResources().getString(R.string.ticket) :
                    context.getResources().getString(R.string.tickets));

            // Free requests and payment type 20 get the amount icon; every other payment type gets
            // the credit-card icon.
            if (item.getFreeOfCharge() == 1) {
                amountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_payment_amount, 0, 0, 0);
            } else if (item.getPaymentType() == 20){
                amountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_payment_amount, 0, 0, 0);
            } else {
                amountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_credit_card, 0, 0, 0);
            }

            // The listener is replaced on each bind so a click reports this row's request and its
            // adapter position at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getAdapterPosition(), item);
                    }
                }
            });
        }
    }
}
