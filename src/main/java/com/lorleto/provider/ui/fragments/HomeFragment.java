/*
 * Shows a tab strip over a ViewPager whose pages come from ViewPagerAdapter, and reloads a page
 * each time it is selected. Server counters appear as tab badges and are fetched again on every
 * resume. When the stored provider language is "ar", the strip is kept left-to-right and page 2 is
 * selected first. In that case the start and end badges also swap between tab indexes 0 and 2, so
 * the order reads from the right; the middle badge stays on index 1.
 */
package com.lorleto.provider.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorleto.provider.R;
import com.lorleto.provider.adapter.ViewPagerAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.CounterResponse;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Prefs;
import com.lorleto.provider.views.BadgedTabLayout;

public class HomeFragment extends BaseFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();

    public static HomeFragment newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("com.lorleto.provider.argsInstance", instance);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private BadgedTabLayout tabs;
    private ViewPager pager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() == null) return;
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity(), getChildFragmentManager());
        // Keeps up to two pages on each side of the current one alive, so swiping between nearby
        // tabs does not recreate them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);


        // Arabic layout: keep tabs left-to-right and start on the last page
        if (Prefs.getString("provider_language").equals("ar")) {
            tabs.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            pager.setCurrentItem(2);
        }


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                try {
                    // A page that does not implement ReloadablePage throws ClassCastException,
                    // which is logged and ignored. A null fragment casts without error and is
                    // skipped.
                    ReloadablePage reloadable = (ReloadablePage) adapter.getFragment(position);
                    if (reloadable != null) {
                        reloadable.reload();
                    }
                } catch (ClassCastException e) {
                    Logger.error(TAG, e.getMessage());
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A count of zero or less removes the badge by passing null. For example, a count of 3 puts
     * "3" on tab 0 in Arabic and on tab 2 otherwise.
     */
    public void setEndBadge(int count) {
        if (count > 0) {
            tabs.setBadge(Prefs.getString("provider_language").equals("ar") ? 0 : 2, String.valueOf(count));
        } else {
            tabs.setBadge(Prefs.getString("provider_language").equals("ar") ? 0 : 2, null);
        }
    }

    public void setMiddleBadge(int count) {
        if (count > 0) {
            tabs.setBadge(1, String.valueOf(count));
        } else {
            tabs.setBadge(1, null);
        }
    }

    public void setStartBadge(int count) {
        if (count > 0) {
            tabs.setBadge(Prefs.getString("provider_language").equals("ar") ? 2 : 0, String.valueOf(count));
        } else {
            tabs.setBadge(Prefs.getString("provider_language").equals("ar") ? 2 : 0, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counters are fetched again every time onResume() runs.
        ApiRepository.getInstance().getCounters(new ApiCallback<CounterResponse>() {
            @Override
            public void onSuccess(CounterResponse response) {
                try {
                    // All three counts are parsed before any badge is set. One non-numeric value
                    // therefore leaves every badge unchanged.
                    int end = Integer.parseInt(response.getEndCount());
                    int middle = Integer.parseInt(response.getMiddleCount());
                    int start = Integer.parseInt(response.getStartCount());
                    setEndBadge(end);
                    setMiddleBadge(middle);
                    setStartBadge(start);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(ApiResponse error) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.sliding_tabs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

}
