/*
 * Binds each CancelReason's title into the platform's simple spinner layouts, one for the closed
 * spinner and one for the drop-down, through a shared bind helper.
 */
package com.lorleto.provider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleto.provider.models.CancelReason;

import java.util.List;

/**
 * Spinner of cancel reasons showing their titles. Item i is reason i of the list (no hint row), and
 * a null list shows nothing.
 */
public class CancelReasonsAdapter extends BaseAdapter {

    private List<CancelReason> items;
    private LayoutInflater inflater;

    public CancelReasonsAdapter(Context context, List<CancelReason> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CancelReason getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The reason's own id is the item id, so a spinner's selected item id is the reason id
        // rather than its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view is reused as it is; both platform layouts hold text1, so either kind can
        // be rebound.
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        return view;
    }
}
