package com.lorleto.provider.listeners;

/**
 * Called by the paged adapters when their last row is bound, to ask for the next page.
 */
public interface LoadMoreListener {

    void onLoadMore();
}
