package com.lorleto.provider.listeners;

/**
 * Row click callback of the list adapters. position is the adapter position at the time of the
 * click (in the sticky adapter, the index within the section).
 */
public interface ItemClickListener<T> {

    void onItemClick(int position, T item);
}
