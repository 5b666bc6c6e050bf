package com.lorleto.provider.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.lorleto.provider.R;

/**
 * TabLayout whose tabs show a title and a badge. Badge texts are kept per tab index, so they
 * survive the tabs being rebuilt by setupWithViewPager.
 */
public class BadgedTabLayout extends TabLayout {

    private final SparseArray<String> badges = new SparseArray<>();

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public Tab newTab() {
        Tab tab = super.newTab();
        tab.setCustomView(R.layout.tab_badged);
        TextView title = tab.getCustomView().findViewById(android.R.id.text1);
        if (getTabTextColors() != null) {
            title.setTextColor(getTabTextColors());
        }
        return tab;
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        for (int i = 0; i < getTabCount(); i++) {
            showBadge(i);
        }
    }

    /**
     * Shows text on the badge of the tab at tabIndex, or hides the badge when text is null.
     */
    public void setBadge(int tabIndex, @Nullable String text) {
        badges.put(tabIndex, text);
        showBadge(tabIndex);
    }

    private void showBadge(int tabIndex) {
        Tab tab = getTabAt(tabIndex);
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        TextView badge = tab.getCustomView().findViewById(R.id.tab_badge);
        String text = badges.get(tabIndex);
        badge.setText(text);
        badge.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
