package com.torvolin.ttylmessenger.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.adapter.SchedulePagerAdapter;
import com.torvolin.ttylmessenger.data.LocationMethod;
import com.torvolin.ttylmessenger.provider.MessengerContract;
import com.torvolin.ttylmessenger.receivers.AlarmReceiver;
import com.torvolin.ttylmessenger.receivers.LocationReceiver;
import com.torvolin.ttylmessenger.util.EventUtil;
import com.torvolin.ttylmessenger.util.MessageUtils;
import com.torvolin.ttylmessenger.util.RecipientUtils;
import com.torvolin.ttylmessenger.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleActivity extends FragmentActivity implements ActionBar.TabListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        LocationClient.OnAddGeofencesResultListener {

    /**
     * Tab order must match BY_LOCATION_POSITION and BY_TIME_POSITION, because tab positions are
     * passed straight to the pager.
     */
    private String[] tabs = {"Where", "When"};
    private static final String TAG = "ScheduleActivity";
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private SchedulePagerAdapter mPagerAdapter;
    ByLocationFragment byLocationFragment;
    ByTimeFragment byTimeFragment;

    private static final int BY_LOCATION_POSITION = 0;
    private static final int BY_TIME_POSITION = 1;

    private String mMessageBody = "";
    private List<Long> mRecipientList = null;
    private long mWorkingMessageId = 0;
    private int mScheduleMethod = 0;

    LocationClient mLocationClient;
    List<Geofence> mGeofences = new ArrayList<Geofence>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        mLocationClient = new LocationClient(this, this, this);
        mLocationClient.connect();
        // All four extras are required. The Long and Integer casts are unboxed, so a missing
        // WORKING_MESSAGE_ID or SCHEDULE_METHOD throws, and a null CONTACT_LIST fails later in the
        // recipient loop.
        mRecipientList = (ArrayList<Long>) getIntent().getSerializableExtra("CONTACT_LIST");
        mMessageBody = (String) getIntent().getSerializableExtra("MESSAGE_BODY");
        mWorkingMessageId = (Long) getIntent().getSerializableExtra("WORKING_MESSAGE_ID");
        mScheduleMethod = (Integer) getIntent().getSerializableExtra("SCHEDULE_METHOD");

        // The schedule method doubles as the pager position: 0 is by location and 1 is by time.
        Log.d(TAG, mScheduleMethod + "");
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Initialize action bar
        mActionBar = getActionBar();
        // Initialize pager adapter
        mPagerAdapter = new SchedulePagerAdapter(getSupportFragmentManager());
        // Set adapter to viewPager
        mViewPager.setAdapter(mPagerAdapter);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        byTimeFragment = (ByTimeFragment) mPagerAdapter.getItem(BY_TIME_POSITION);
        byLocationFragment = (ByLocationFragment) mPagerAdapter.getItem(BY_LOCATION_POSITION);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                mActionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // The keyboard is hidden once a swipe settles on any page other than the time
                    // page.
                    if (mViewPager.getCurrentItem() != BY_TIME_POSITION) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
                    }
                }
            }

        });

        // Add tabs
        for (String tab_name : tabs) {
            mActionBar.addTab(mActionBar.newTab().setText(tab_name).setTabListener(this));
        }

        // If there is a working message id check which fragment we should display.
        if (mWorkingMessageId != 0) {
            if (mScheduleMethod == BY_LOCATION_POSITION) {
                byLocationFragment.setMessageId(mWorkingMessageId);
            } else if (mScheduleMethod == BY_TIME_POSITION) {
                byTimeFragment.setMessageId(mWorkingMessageId);
            }
            // The jump is not animated, so the pager opens directly on the saved method's page.
            mViewPager.setCurrentItem(mScheduleMethod, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the location client connected in onCreate.
        mLocationClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean itemSelected = true;
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // this takes the user 'back', as if they pressed the left-hand button
            onBackPressed();
        } else if (id == R.id.action_done) {
            // Both the home and done items always return true, even when validation fails and
            // nothing is saved.
            boolean readyToScheduleMessage = false;
            LocationMethod locationMethod = null;
            // Validate data according to the selected schedule method.
            if (mViewPager.getCurrentItem() == BY_TIME_POSITION) {
                // Only a time strictly later than now is accepted; otherwise a toast is shown and
                // the activity stays open.
                if (byTimeFragment.getScheduledDate().getTimeInMillis() > System.currentTimeMillis()) {
                    readyToScheduleMessage = true;
                } else {
                    Utils.showToast(getApplicationContext(), "Selected date cannot be in the past.");
                }
            } else {
                locationMethod = byLocationFragment.getLocationMethod();
                // A latitude of exactly 0 counts as no location chosen, so a point on the equator
                // is rejected along with a null method or an empty place name.
                if (locationMethod != null && locationMethod.getLatitude() != 0 && locationMethod.getPlaceName().length() > 0) {
                    readyToScheduleMessage = true;
                } else {
                    Utils.showToast(getApplicationContext(), "You need to select a location to schedule a message.");
                }
            }
            // Insert the data to the database according to the selected schedule method, and set the appropiate alarm manager or geofencing.
            if (readyToScheduleMessage) {
                List<String> events = new ArrayList<String>();
                long messageId;
                // On edit, the update count is ignored and the existing id is reused. On insert,
                // the id returned by the provider is used.
                if (mWorkingMessageId != 0) {
                    // Update existent message
                    updateMessageAndReturnCount();
                    messageId = mWorkingMessageId;
                } else {
                    // Insert new message
                    messageId = insertMessageAndReturnId();
                }
                // If mWorkingMessageId is > 0, means that we're editing an existing message and that the scheduleMethod could be different to
                // what its in the database.
                deletePreviousScheduleMethod(messageId);
                if (mViewPager.getCurrentItem() == BY_TIME_POSITION) {
                    Calendar calendar = byTimeFragment.getScheduledDate();
                    // With SimpleDateFormat, only a count of two truncates the year, so "yyy"
                    // prints the full year.
                    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                    final String scheduleTime = DATE_FORMAT.format(calendar.getTime());
                    // Insert schedule by time related value.
                    ContentValues scheduleByTime = new ContentValues();
                    // The foreign key column name is derived from the messages path plus "_id".
                    // The schedule and recipient rows all use this same name.
                    scheduleByTime.put(MessengerContract.getMessagesPath() + "_id", messageId);
                    scheduleByTime.put("schedule_time", scheduleTime);
                    getContentResolver().insert(MessengerContract.ScheduleByTime.CONTENT_URI, scheduleByTime);
                    // Set up alarm manager
                    Intent intent = new Intent(this, AlarmReceiver.class);
                    intent.putExtra("MESSAGE_ID", messageId);
                    // The request code is the message id cast to int, and
                    // deletePreviousScheduleMethod rebuilds the same PendingIntent to cancel this
                    // alarm. With flags 0, an existing matching PendingIntent is reused.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) messageId, intent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    events.add("by-time");
                    events.add(scheduleTime);
                } else { // BY_LOCATION
                    // Insert schedule by location related value.
                    ContentValues scheduleByLocation = new ContentValues();
                    scheduleByLocation.put(MessengerContract.getMessagesPath() + "_id", messageId);
                    scheduleByLocation.put("latitude", locationMethod.getLatitude());
                    scheduleByLocation.put("longitude", locationMethod.getLongitude());
                    scheduleByLocation.put("radius", locationMethod.getRadius());
                    scheduleByLocation.put("formatted_address", locationMethod.getFormattedAddress());
                    scheduleByLocation.put("place_name", locationMethod.getPlaceName());
                    getContentResolver().insert(MessengerContract.ScheduleByLocation.CONTENT_URI, scheduleByLocation);

                    // Prepare geofence; it is only added if LocationClient is connected.
                    Geofence geofence = new Geofence.Builder()
                            // Set the request ID of the geofence. This is a string to identify this
                            // geofence.
                            .setRequestId(String.valueOf(messageId))
                                    // Set the circular region of this geofence.
                            .setCircularRegion(
                                    locationMethod.getLatitude(),
                                    locationMethod.getLongitude(),
                                    locationMethod.getRadius()
                            )
                                    // Set the expiration duration of the geofence.
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                    // Set the transition types of interest. Alerts are only generated for these
                                    // transition. Only entry transitions are tracked.
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                                    // Create the geofence.
                            .build();
                    mGeofences.add(geofence);

                    // Set up geofencing
                    Intent intent = new Intent(this, LocationReceiver.class);
                    intent.putExtra("MESSAGE_ID", messageId);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) messageId, intent, 0);
                    // If the client has not finished connecting, the geofence is not registered at
                    // all, although the schedule row is still inserted.
                    if (mLocationClient.isConnected()) {
                        mLocationClient.addGeofences(mGeofences, pendingIntent, this);
                    }
                    events.add("by-location");
                    events.add(locationMethod.getPlaceName());
                }

                // Delete recipients in message to schedule.
                RecipientUtils.deleteRecipientsForMessage(getApplicationContext(), messageId);

                // Insert recipients linked to this message.
                for (long contactId : mRecipientList) {
                    ContentValues recipient = new ContentValues();
                    recipient.put(MessengerContract.getMessagesPath() + "_id", messageId);
                    recipient.put("contact_id", contactId);
                    getContentResolver().insert(MessengerContract.Recipients.CONTENT_URI, recipient);
                    events.add("recipient-contact-id-" + contactId);
                }
                // Events are recorded in order: the method and its value, each recipient, the
                // total recipient count, and finally "message-scheduled".
                events.add("total-recipients-" + mRecipientList.size());
                events.add("message-scheduled");
                // Flush events
                EventUtil.record(getApplicationContext(), events);

                // Go back to main activity and finish.
                Intent data = new Intent();
                // RESULT_OK is only set after the message, its schedule and its recipients have
                // been written.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else {
            itemSelected = super.onOptionsItemSelected(item);
        }
        return itemSelected;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onAddGeofencesResult(int i, String[] strings) {

    }

    /**
     * Insert the message to edit in the database.
     *
     * @return The id of the inserted message.
     */
    private int insertMessageAndReturnId() {
        // Insert message to database
        ContentValues message = new ContentValues();
        message.put("body", mMessageBody);
        // The current pager position is stored as schedule_method, so the values 0 and 1 must stay
        // aligned with the page constants.
        message.put("schedule_method", mViewPager.getCurrentItem());
        return MessageUtils.insertMessage(getApplicationContext(), message);
    }

    /**
     * Update the row of the message with a specific message id.
     *
     * @return The number of rows updated.
     */
    private int updateMessageAndReturnCount() {
        // Update message in database
        ContentValues message = new ContentValues();
        message.put("body", mMessageBody);
        message.put("schedule_method", mViewPager.getCurrentItem());
        return MessageUtils.updateMessage(getApplicationContext(), message, mWorkingMessageId);
    }

    /**
     * Remove rows saved in the previous schedule method if its necesary, like canceling alarm intents.
     *
     * @param messageId The id of the message from which we need to remove previous data.
     */
    private void deletePreviousScheduleMethod(long messageId) {
        if (mWorkingMessageId != 0) {
            Uri TABLE_URI;
            // mScheduleMethod is the method the message had when editing began, not the page
            // chosen now, so this clears the old schedule even when the user has switched tabs.
            if (mScheduleMethod == BY_TIME_POSITION) {
                // Delete alarm related with the message id.
                TABLE_URI = MessengerContract.ScheduleByTime.CONTENT_URI_FOR_MESSAGES;
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("MESSAGE_ID", messageId);
                // This must match the PendingIntent built in onOptionsItemSelected: same receiver
                // class and the same request code, the message id cast to int. Extras are not part
                // of PendingIntent matching, so only the class and request code decide which alarm
                // is cancelled.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) messageId, intent, 0);
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            } else {
                TABLE_URI = MessengerContract.ScheduleByLocation.CONTENT_URI_FOR_MESSAGES;
                // Delete geofence related with the message id.
                Intent intent = new Intent(this, LocationReceiver.class);
                intent.putExtra("MESSAGE_ID", messageId);
                // Built the same way as the intent passed to addGeofences, so removal by
                // PendingIntent finds the geofences registered for this message.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) messageId, intent, 0);
                // Removal needs a connected client, as adding does.
                if (mLocationClient.isConnected()) {
                    mLocationClient.removeGeofences(pendingIntent, new LocationClient.OnRemoveGeofencesResultListener() {
                        // There is no need for another implementation now.
                        @Override
                        public void onRemoveGeofencesByRequestIdsResult(int i, String[] strings) {

                        }

                        @Override
                        public void onRemoveGeofencesByPendingIntentResult(int i, PendingIntent pendingIntent) {

                        }
                    });
                }
                // Cancelling the PendingIntent itself also stops any later broadcast through it,
                // even if geofence removal has not completed.
                pendingIntent.cancel();
            }
            // Remove rows
            getContentResolver().delete(TABLE_URI, MessengerContract.ScheduleByTimeColumns.MESSAGE_ID + "=?", new String[]{String.valueOf(messageId)});
        }
    }
}
