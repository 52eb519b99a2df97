/*
 * Supplies the two pages of the account screen's ViewPager: sign-up at position 0 and login at
 * position 1. Both fragments are created once in the constructor, and getItem hands out the same
 * instances every time it is called.
 */
package com.torvolin.ttylmessenger.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvolin.ttylmessenger.ui.LoginFragment;
import com.torvolin.ttylmessenger.ui.SignUpFragment;

/**
 * ViewPager adapter that provides Signup and Login fragment.
 */
public class AccountPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "AccountPagerAdapter";

    /**
     * Must equal the number of cases in getItem, or the pager asks for a position that yields
     * null.
     */
    private static final int NUM_PAGES = 2;

    private LoginFragment mLoginFragment;
    private SignUpFragment mSignUpFragment;

    public AccountPagerAdapter(FragmentManager fm) {
        super(fm);
        mLoginFragment = new LoginFragment();
        mSignUpFragment = new SignUpFragment();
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
            case 0:
                fragment = mSignUpFragment;
                break;
            case 1:
                fragment = mLoginFragment;
                break;
        }
        return fragment;
    }
}
