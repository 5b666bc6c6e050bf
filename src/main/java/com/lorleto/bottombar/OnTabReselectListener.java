package com.lorleto.bottombar;

/**
 * Told when the tab that is already selected is selected again.
 */
public interface OnTabReselectListener {

    /**
     * tabId is the id the tab has in the tabs XML resource.
     */
    void onTabReselected(int tabId);
}
