package com.lorleto.provider.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorleto.provider.R;
import com.lorleto.provider.constants.RequestStatuses.ItemState;
import com.lorleto.provider.ui.fragments.RequestListFragment;
import com.lorleto.provider.utils.Prefs;

/**
 * The home pages: unaccepted, confirmed and running requests. In Arabic the order is reversed, as
 * HomeFragment keeps the tabs left-to-right there and starts on the last page.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private static final ItemState[] STATES = {ItemState.PENDING, ItemState.ACCEPTED, ItemState.IN_PROGRESS};
    private static final int[] TITLES = {R.string.requests_page_pending, R.string.requests_page_accepted,
            R.string.requests_page_in_progress};

    private Context context;
    private boolean reversed;
    // pages currently instantiated, by position
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public ViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        // the same test as HomeFragment's
        this.reversed = Prefs.getString("provider_language").equals("ar");
    }

    @Override
    public Fragment getItem(int position) {
        return RequestListFragment.newInstance(STATES[pageIndex(position)]);
    }

    @Override
    public int getCount() {
        return STATES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[pageIndex(position)]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page fragment at position while it is instantiated, else null.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    private int pageIndex(int position) {
        return reversed ? STATES.length - 1 - position : position;
    }
}
