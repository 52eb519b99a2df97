/*
 * Feeds the main screen's ViewPager three pages in order: contacts list, new message, queued
 * messages. The fragments are built once when the adapter is constructed, so each position always
 * maps to the same instance.
 */
package com.torvolin.ttylmessenger.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvolin.ttylmessenger.ui.ContactsListFragment;
import com.torvolin.ttylmessenger.ui.NewMessageFragment;
import com.torvolin.ttylmessenger.ui.QueuedMessagesFragment;

/**
 * ViewPager adapter that displays Contacts list, New Message page,
 * and Queued Messages page.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "MainPagerAdapter";

    /**
     * Kept in step with getItem's three cases; a larger count would make the pager receive null
     * for position 3.
     */
    private static final int NUM_PAGES = 3;

    private ContactsListFragment mContactsListFragment;
    private NewMessageFragment mNewMessageFragment;
    private QueuedMessagesFragment mQueuedMessagesFragment;

    public MainPagerAdapter(FragmentManager fm) {
        // Creating the fragments here, before any page is requested, means getItem only picks an
        // existing instance and never allocates.
        super(fm);
        mContactsListFragment = new ContactsListFragment();
        mNewMessageFragment = new NewMessageFragment();
        mQueuedMessagesFragment = new QueuedMessagesFragment();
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
                fragment = mContactsListFragment;
                break;
            case 1:
                fragment = mNewMessageFragment;
                break;
            case 2:
                fragment = mQueuedMessagesFragment;
                break;
        }
        return fragment;
    }
}
