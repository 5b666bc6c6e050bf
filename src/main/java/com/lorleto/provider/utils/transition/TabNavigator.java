package com.lorleto.provider.utils.transition;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one fragment stack per bottom tab in a single container. A tab's root fragment is made by
 * the TabFragmentFactory the first time the tab is selected; the tab left behind is detached, so
 * its fragments keep their state and are attached again when it is selected.
 */
public class TabNavigator {

    private static final String KEY_CURRENT_TAB = "com.lorleto.provider.TabNavigator.currentTab";
    private static final String KEY_STACK = "com.lorleto.provider.TabNavigator.stack";
    private static final String TAG_PREFIX = "com.lorleto.provider.TabNavigator.tab";

    /**
     * Kind of change reported to onTabFragmentChanged.
     */
    public enum Tab {
        POP
    }

    public interface OnTabChangeListener {

        /**
         * A tab was selected; fragment is the one now shown for it.
         */
        void onTabPageSelected(Fragment fragment, int index);

        /**
         * The current tab's stack changed; fragment is the one now shown.
         */
        void onTabFragmentChanged(Fragment fragment, Tab type);
    }

    public interface TabFragmentFactory {

        /**
         * The root fragment of tab index, 0 to the tab count minus 1.
         */
        Fragment createTabFragment(int index);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final OnTabChangeListener changeListener;
    private final TabFragmentFactory fragmentFactory;

    // fragment tags per tab, root first
    private final List<ArrayList<String>> stacks = new ArrayList<>();
    private int currentIndex = -1;

    private TabNavigator(Builder builder) {
        fragmentManager = builder.fragmentManager;
        containerId = builder.containerId;
        changeListener = builder.changeListener;
        fragmentFactory = builder.fragmentFactory;

        Bundle savedState = builder.savedState;
        boolean restore = savedState != null && savedState.containsKey(KEY_CURRENT_TAB);
        for (int i = 0; i < builder.tabCount; i++) {
            ArrayList<String> stack = restore ? savedState.getStringArrayList(KEY_STACK + i) : null;
            stacks.add(stack != null ? stack : new ArrayList<String>());
        }
        if (restore) {
            // the fragments themselves are restored by the FragmentManager
            currentIndex = savedState.getInt(KEY_CURRENT_TAB);
        }
    }

    /**
     * savedInstanceState is the Bundle saveState wrote into, or null on a fresh start.
     */
    public static Builder builder(Bundle savedInstanceState, FragmentManager fragmentManager, @IdRes int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    /**
     * Shows the top fragment of tab index, creating the tab's root first if needed.
     */
    public void selectTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentFragment();
        if (current != null && index != currentIndex) {
            transaction.detach(current);
        }

        ArrayList<String> stack = stacks.get(index);
        Fragment fragment = stack.isEmpty() ? null : fragmentManager.findFragmentByTag(top(stack));
        if (fragment == null) {
            stack.clear();
            fragment = fragmentFactory.createTabFragment(index);
            String tag = TAG_PREFIX + index + "_0";
            transaction.add(containerId, fragment, tag);
            stack.add(tag);
        } else if (index != currentIndex) {
            transaction.attach(fragment);
        }

        currentIndex = index;
        transaction.commit();
        fragmentManager.executePendingTransactions();

        if (changeListener != null) {
            changeListener.onTabPageSelected(fragment, index);
        }
    }

    /**
     * Clears the current tab's stack back to its root.
     */
    public void reselectTab() {
        if (isAtRoot()) {
            return;
        }
        ArrayList<String> stack = stacks.get(currentIndex);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        while (stack.size() > 1) {
            removeTop(transaction, stack);
        }
        showTop(transaction, stack);
    }

    /**
     * Pops the current tab's stack; does nothing at its root.
     */
    public void goBack() {
        if (isAtRoot()) {
            return;
        }
        ArrayList<String> stack = stacks.get(currentIndex);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        removeTop(transaction, stack);
        showTop(transaction, stack);
    }

    /**
     * True when the current tab shows its root fragment (or no tab is selected yet).
     */
    public boolean isAtRoot() {
        return currentIndex < 0 || stacks.get(currentIndex).size() <= 1;
    }

    /**
     * Writes the current tab and the stacks into outState, for builder() to restore.
     */
    public void saveState(Bundle outState) {
        outState.putInt(KEY_CURRENT_TAB, currentIndex);
        for (int i = 0; i < stacks.size(); i++) {
            outState.putStringArrayList(KEY_STACK + i, stacks.get(i));
        }
    }

    private Fragment getCurrentFragment() {
        if (currentIndex < 0 || stacks.get(currentIndex).isEmpty()) {
            return null;
        }
        return fragmentManager.findFragmentByTag(top(stacks.get(currentIndex)));
    }

    private void removeTop(FragmentTransaction transaction, ArrayList<String> stack) {
        Fragment fragment = fragmentManager.findFragmentByTag(stack.remove(stack.size() - 1));
        if (fragment != null) {
            transaction.remove(fragment);
        }
    }

    private void showTop(FragmentTransaction transaction, ArrayList<String> stack) {
        Fragment fragment = fragmentManager.findFragmentByTag(top(stack));
        if (fragment != null) {
            transaction.attach(fragment);
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();

        if (changeListener != null) {
            changeListener.onTabFragmentChanged(fragment, Tab.POP);
        }
    }

    private static String top(ArrayList<String> stack) {
        return stack.get(stack.size() - 1);
    }

    public static class Builder {

        private final Bundle savedState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private OnTabChangeListener changeListener;
        private TabFragmentFactory fragmentFactory;
        private int tabCount;

        private Builder(Bundle savedState, FragmentManager fragmentManager, int containerId) {
            this.savedState = savedState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder setChangeListener(OnTabChangeListener changeListener) {
            this.changeListener = changeListener;
            return this;
        }

        /**
         * factory makes the root fragment of each of the tabCount tabs.
         */
        public Builder setFragmentFactory(TabFragmentFactory factory, int tabCount) {
            this.fragmentFactory = factory;
            this.tabCount = tabCount;
            return this;
        }

        public TabNavigator build() {
            return new TabNavigator(this);
        }
    }
}
