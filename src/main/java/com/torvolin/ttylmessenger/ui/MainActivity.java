/*
 * Runs the three-page main pager and moves the user between composing and scheduling. Next on the
 * New Message page opens ScheduleActivity for a result, passing the recipients, body, working
 * message id and schedule method as extras. A successful result clears the draft and turns to the
 * Queued Messages page. Picking a queued message loads it into the New Message page for editing,
 * and when no user_id preference exists the account screen is started over this one.
 */
package com.torvolin.ttylmessenger.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.adapter.MainPagerAdapter;
import com.torvolin.ttylmessenger.pagetransformer.CardTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: Contacts, New Message and Queued Messages pages. Opens the account screen
 * first when no user is signed in.
 */
public class MainActivity extends FragmentActivity implements
        NewMessageFragment.OnNextInteractionListener,
        QueuedMessagesFragment.OnMessageInteractionListener {

    private static final String TAG = "MainActivity";
    private static final int SCHEDULE_REQUEST = 1;
    /**
     * These indexes must match the order in which MainPagerAdapter gives its pages, since
     * getNewMessageFragment casts the page at this index.
     */
    private static final int NEW_MESSAGE_POSITION = 1;
    private static final int QUEUED_MESSAGES_POSITION = 2;

    private ViewPager mViewPager;
    private MainPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPageTransformer(true, new CardTransformer(0.7f));

        // AccountPost stores user_id on success, so this check passes once the user has signed up
        // or logged in.
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains("user_id")) {
            startActivity(new Intent(this, AccountActivity.class));
        }
    }

    @Override
    public void onNextPressed(List<Long> recipientIdList, String message, long messageId, int scheduleMethod) {
        Intent intent = new Intent(this, ScheduleActivity.class);
        // Copied into an ArrayList because putExtra needs a Serializable list, and the List
        // interface is not one.
        intent.putExtra("CONTACT_LIST", new ArrayList<Long>(recipientIdList));
        intent.putExtra("MESSAGE_BODY", message);
        intent.putExtra("WORKING_MESSAGE_ID", messageId);
        intent.putExtra("SCHEDULE_METHOD", scheduleMethod);
        startActivityForResult(intent, SCHEDULE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scheduled message leaves a blank draft and shows the queue it joined.
        if (requestCode == SCHEDULE_REQUEST && resultCode == Activity.RESULT_OK) {
            getNewMessageFragment().clearView();
            mViewPager.setCurrentItem(QUEUED_MESSAGES_POSITION);
        }
    }

    @Override
    public void onMessageSelected(Long messageId) {
        getNewMessageFragment().editMessageFromId(messageId);
        mViewPager.setCurrentItem(NEW_MESSAGE_POSITION);
    }

    private NewMessageFragment getNewMessageFragment() {
        return (NewMessageFragment) mPagerAdapter.getItem(NEW_MESSAGE_POSITION);
    }
}
