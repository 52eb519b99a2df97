/*
 * Provides the two tabs of the scheduling screen's ViewPager, location at position 0 and time at
 * position 1, from fragments created once in the constructor.
 */
package com.torvolin.ttylmessenger.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvolin.ttylmessenger.ui.ByLocationFragment;
import com.torvolin.ttylmessenger.ui.ByTimeFragment;

/**
 * ViewPager adapter that displays ByLocation and ByTime tabs
 */
public class SchedulePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "SchedulePagerAdapter";

    /**
     * Matches the two positions handled in getItem.
     */
    private static final int NUM_PAGES = 2;

    private ByTimeFragment mByTimeFragment;
    private ByLocationFragment mLocationFragment;

    public SchedulePagerAdapter(FragmentManager fm) {
        super(fm);
        mByTimeFragment = new ByTimeFragment();
        mLocationFragment = new ByLocationFragment();
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    // Returns the Fragment for the page at position. Null if no page for position.
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch(position) {
            // Position order differs from field order: the location tab comes first, so tab titles
            // and indicators must follow 0 = location, 1 = time.
            case 0:
                fragment = mLocationFragment;
                break;
            case 1:
                fragment = mByTimeFragment;
                break;
        }
        return fragment;
    }
}
