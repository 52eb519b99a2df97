/*
 * Sets up the account screen as a swipeable pager whose pages come from AccountPagerAdapter. The
 * adapter is built on the support fragment manager so the support-library fragments it holds
 * follow this activity's lifecycle.
 */
package com.torvolin.ttylmessenger.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.adapter.AccountPagerAdapter;

/**
 * The account screen: sign up on the first page, log in on the second.
 */
public class AccountActivity extends FragmentActivity {
    private static final String TAG = "AccountActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new AccountPagerAdapter(getSupportFragmentManager()));
    }
}
