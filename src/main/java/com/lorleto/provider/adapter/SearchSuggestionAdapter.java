/*
 * Shows ServiceRequest suggestions as rows of request numbers and reports a tapped one to the
 * OnSuggestionClickListener given to the constructor. Each bound row reads its entry by position
 * from the suggestions list, which the constructor creates empty.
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
import com.lorleto.provider.models.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder> {
    private LayoutInflater inflater;
    /**
     * Created in the constructor and never null, so getItemCount needs no null check.
     */
    private List<ServiceRequest> suggestions;
    private OnSuggestionClickListener listener;

    public interface OnSuggestionClickListener {
        void onSuggestionClick(ServiceRequest suggestion);
    }

    public SearchSuggestionAdapter(Context context, OnSuggestionClickListener listener) {
        this.listener = listener;
        suggestions = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new SuggestionViewHolder(inflater.inflate(R.layout.row_search_suggestion, viewGroup, false));
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        SuggestionViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.tv_request_number);
        }

        @SuppressLint("DefaultLocale")
        void bind(final ServiceRequest suggestion) {
            // An id of 42 is shown as "# 42".
            String number = String.format("# %d", suggestion.getId());
            numberText.setText(number);

            // Only the number text takes taps, not the whole row; the listener is set again on
            // each bind so it carries the suggestion now shown.
            numberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener makes taps do nothing.
                    if (listener != null) {
                        listener.onSuggestionClick(suggestion);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder viewHolder, int position) {
        viewHolder.bind(suggestions.get(position));
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }
}
