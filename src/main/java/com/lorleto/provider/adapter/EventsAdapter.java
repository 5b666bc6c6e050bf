/*
 * Binds each ServiceRequest into row_event: a marker coloured from the request's ItemState, the
 * service name, the id and a formatted time. A click on a row hands the ItemClickListener the
 * row's current adapter position and the bound request.
 */
package com.lorleto.provider.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleto.provider.R;
import com.lorleto.provider.constants.RequestStatuses.ItemState;
import com.lorleto.provider.listeners.ItemClickListener;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.utils.AppUtils;

import java.util.List;

/**
 * Requests of the day chosen in the calendar: a marker in the colour of the request's state (the
 * calendar's colours), the service, "# id" and the time. The caller's list is kept, so its changes
 * show after notifyDataSetChanged.
 */
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

    private Context context;
    private List<ServiceRequest> items;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, clicks do nothing.
     */
    private ItemClickListener<ServiceRequest> itemClickListener;

    public EventsAdapter(Context context, List<ServiceRequest> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(inflater.inflate(R.layout.row_event, parent, false));
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(ItemClickListener<ServiceRequest> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class EventViewHolder extends RecyclerView.ViewHolder {

        private View markerView;
        private TextView serviceNameView;
        private TextView requestIdView;
        private TextView timeView;

        EventViewHolder(View itemView) {
            super(itemView);
            markerView = itemView.findViewById(R.id.v_event_marker);
            serviceNameView = itemView.findViewById(R.id.tv_event_service_name);
            requestIdView = itemView.findViewById(R.id.tv_event_request_id);
            timeView = itemView.findViewById(R.id.tv_event_time);
        }

        /**
         * Silences lint's locale warning for the id format below.
         */
        @SuppressLint("DefaultLocale")
        void bind(final ServiceRequest item) {
            // Accepted and running requests have their own colours; any other state is pending.
            int color;
            if (item.getState() == ItemState.ACCEPTED) {
                // color holds a colour resource id here; ContextCompat resolves it to an actual
                // colour below.
                color = R.color.accepted_requests_indicator;
            } else if (item.getState() == ItemState.IN_PROGRESS) {
                color = R.color.active_requests_indicator;
            } else {
                color = R.color.pending_requests_indicator;
            }
            markerView.setBackgroundColor(ContextCompat.getColor(context, color));

            serviceNameView.setText(item.getServiceName());
            // With the default locale, id 42 shows as # 42.
            requestIdView.setText(String.format("# %d", item.getId()));
            timeView.setText(AppUtils.formatTime(item.getSelectedTime()));

            // The listener is read at click time, as the caller sets it after setAdapter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read at click time, so it reflects inserts or removals
                        // since the bind; it is NO_POSITION (-1) while the row is being removed.
                        itemClickListener.onItemClick(getAdapterPosition(), item);
                    }
                }
            });
        }
    }
}
