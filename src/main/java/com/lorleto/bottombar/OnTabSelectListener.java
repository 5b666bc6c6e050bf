package com.lorleto.bottombar;

/**
 * Told when another tab of a BottomBar becomes selected.
 */
public interface OnTabSelectListener {

    /**
     * tabId is the id the tab has in the tabs XML resource.
     */
    void onTabSelected(int tabId);
}
