/*
 * Lists ProvidedService entries in a RecyclerView, one row_provided_services row each, showing the
 * service title and a rating bar. onBindViewHolder passes the entry at the position to bind, which
 * sets the title and picks the bar's visibility and value from the rating text.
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
import com.lorleto.provider.models.ProvidedService;
import com.lorleto.provider.utils.Logger;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ProvidedServicesAdapter extends RecyclerView.Adapter<ProvidedServicesAdapter.ServiceViewHolder> {
    private static final String TAG = ProvidedServicesAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<ProvidedService> services;

    public ProvidedServicesAdapter(Context context, List<ProvidedService> services) {
        this.services = services;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new ServiceViewHolder(inflater.inflate(R.layout.row_provided_services, viewGroup, false));
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private MaterialRatingBar ratingBar;

        public ServiceViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title);
            ratingBar = view.findViewById(R.id.rating_bar);
        }

        @SuppressLint("DefaultLocale")
        void bind(ProvidedService service) {
            // A null entry leaves the row untouched, so a recycled row keeps the title and rating
            // it showed before.
            if (service != null) {
                titleText.setText(service.getTitle());
                String rate = service.getRating();

                // A null or blank rating shows the bar empty at 0; "3" shows 3; text that cannot
                // be parsed hides the bar with INVISIBLE, which still keeps its space in the
                // layout.
                if (rate != null && rate.trim().length() > 0) {
                    try {
                        float r = Float.parseFloat(rate);
                        // Visibility is set back to VISIBLE because a recycled row may have been
                        // hidden by an earlier unparsable rating.
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(r);
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, e.getMessage());
                        ratingBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(0);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder viewHolder, int position) {
        viewHolder.bind(services.get(position));
    }
}
