/*
 * Runs the queued-messages page of the main screen end to end under Robolectric. The @Before
 * method schedules one message by time and one by location through the compose and schedule
 * screens. It then waits until the queued list shows both and records their ids from the list
 * order. The tests read rows off the list adapter, move a message from time to place, delete with
 * confirmation and replay a boot broadcast. They check the provider tables through count, alarms
 * through ShadowAlarmManager and geofences through LocationClient.REGISTERED.
 */
package com.torvolin.ttylmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.torvolin.ttylmessenger.provider.MessengerContract;
import com.torvolin.ttylmessenger.ui.ByTimeFragment;
import com.torvolin.ttylmessenger.ui.MainActivity;
import com.torvolin.ttylmessenger.ui.ScheduleActivity;
import com.torvolin.ttylmessenger.util.MessageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueuedMessagesTest {
    private Context context;
    private MainActivity main;
    private ListView list;
    /**
     * Calendar returned by Host.pickTime for the lunch message. Its millis are compared with the
     * date shown in the list, the date restored on the edit screen and the alarm trigger time.
     */
    private Calendar lunchTime;
    /**
     * Both ids are read from the queued list in setUp. The list shows newest first, so the milk
     * message, created second, sits at position 0 and lunch at position 1.
     */
    private long lunchId;
    private long milkId;

    /** Schedules one message by time, then one by location, as the app does. */
    @Before
    public void scheduleTwo() throws Exception {
        context = Host.setUp(true);
        // Android passes a change to a URI on to observers of the URIs below it, such as the queued
        // list's join URI; Robolectric's resolver does not, so this observer plays that part.
        context.getContentResolver().registerContentObserver(MessengerContract.Messages.CONTENT_URI, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        context.getContentResolver().notifyChange(MessengerContract.Messages.CONTENT_URI_JOIN_ALL, null);
                    }
                });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Host.composeAndNext(main, "Lunch at noon", "Alan", "Alice");
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, next).setup().get();
        lunchTime = Host.pickTime(schedule, 1, 12, 0);
        Host.pressDone(schedule);
        // Hands the schedule screen's OK result back to the main screen, so it reacts as it would
        // when the started activity finishes.
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, new Intent());
        // create_time counts whole seconds; the second message is the newer one.
        Thread.sleep(1100);
        next = Host.composeAndNext(main, "Pick up milk", "Carol", "Alice");
        schedule = Robolectric.buildActivity(ScheduleActivity.class, next).setup().get();
        Host.pickPlace(schedule, "Ferry");
        Host.pressDone(schedule);
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, new Intent());

        // Page 2 of the main pager holds the queued list. Its adapter refreshes only when the join
        // URI is notified, so the test idles until both messages have loaded before reading any
        // ids.
        list = ((ListFragment) Host.page(main, 2)).getListView();
        Host.idleUntil(() -> list.getAdapter().getCount() == 2);
        milkId = list.getAdapter().getItemId(0);
        lunchId = list.getAdapter().getItemId(1);
    }

    /**
     * Inflates a fresh row view for the position and returns its recipients, body and schedule
     * text in that order, the shape every row assertion compares against.
     */
    private List<String> row(int position) {
        View row = list.getAdapter().getView(position, null, list);
        return Arrays.asList(((TextView) row.findViewById(R.id.recipients)).getText().toString(),
                ((TextView) row.findViewById(R.id.message_body)).getText().toString(),
                ((TextView) row.findViewById(R.id.schedule_method)).getText().toString());
    }

    /**
     * Counts the rows tied to one message: the messages table is matched on its own _id, every
     * other table on messages_id.
     */
    private int count(Uri uri, long messageId) {
        Cursor cursor = context.getContentResolver().query(uri, null,
                uri.equals(MessengerContract.Messages.CONTENT_URI) ? "_id=?" : "messages_id=?",
                new String[] { String.valueOf(messageId) }, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theQueuedPageListsNewestFirst() {
        // After both results come back, the main pager stays on the queued page.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Arrays.asList("Carol Chen, Alice Adams", "Pick up milk", "Where: Ferry Building"), row(0));
        // With the pattern yyy, SimpleDateFormat prints the full year, as yyyy would.
        assertEquals(Arrays.asList("Alan Brooks, Alice Adams", "Lunch at noon",
                "When: " + new SimpleDateFormat("MMM dd, yyy HH:mm").format(lunchTime.getTime())), row(1));
    }

    @Test
    public void editingMovesAMessageFromTimeToPlace() throws Exception {
        // Clicking the lunch row opens it for editing on pager page 1, with its body in the editor
        // and one chip per recipient, in the same order as the list row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, lunchId);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        View page = Host.page(main, 1).getView();
        assertEquals("Lunch at noon", ((TextView) page.findViewById(R.id.embedded_text_editor)).getText().toString());
        LinearLayout chips = (LinearLayout) page.findViewById(R.id.recipients_chips_inner_holder);
        assertEquals("Alan Brooks", ((TextView) chips.getChildAt(0).findViewById(R.id.recipient_name)).getText().toString());
        assertEquals("Alice Adams", ((TextView) chips.getChildAt(1).findViewById(R.id.recipient_name)).getText().toString());

        page.findViewById(R.id.schedule_button_sms).performClick();
        // The schedule button starts ScheduleActivity for a result, with the message id and
        // SCHEDULE_METHOD 1. The schedule screen then opens on its page 1 with the earlier time
        // restored.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(lunchId, next.getLongExtra("WORKING_MESSAGE_ID", 0));
        assertEquals(1, next.getIntExtra("SCHEDULE_METHOD", -1));
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, next).setup().get();
        assertEquals(1, ((ViewPager) schedule.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(lunchTime.getTimeInMillis(), ((ByTimeFragment) Host.page(schedule, 1)).getScheduledDate().getTimeInMillis());

        // Tab 0 is the location page. Picking a place there and pressing Done replaces the
        // message's time schedule with a location one.
        schedule.getActionBar().setSelectedNavigationItem(0);
        Host.pickPlace(schedule, "Fort");
        Host.pressDone(schedule);
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, new Intent());

        assertEquals(0, count(MessengerContract.ScheduleByTime.CONTENT_URI, lunchId));
        assertEquals(1, count(MessengerContract.ScheduleByLocation.CONTENT_URI, lunchId));
        // After the move away from time scheduling no alarm is left. The lunch message now has a
        // geofence keyed by its id beside the milk one, and the assertion expects the registry to
        // iterate milk's fence first.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        List<String> fences = new ArrayList<String>();
        for (List<Geofence> held : LocationClient.REGISTERED.values()) {
            fences.add(held.get(0).getRequestId());
        }
        assertEquals(Arrays.asList(String.valueOf(milkId), String.valueOf(lunchId)), fences);
        // The list refreshes asynchronously, so the test waits until the second row's schedule
        // text names the new place.
        Host.idleUntil(() -> list.getAdapter().getCount() == 2 && row(1).get(2).equals("Where: Fort Mason"));
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        View first = list.getAdapter().getView(0, null, list);
        // A long click on the milk row opens a confirmation dialog, and its negative button must
        // leave the message in place.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, milkId);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.alert_dialog_generic_title_confirm), shadowOf(dialog).getTitle());
        assertEquals(context.getString(R.string.confirm_message_delete), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, count(MessengerContract.Messages.CONTENT_URI, milkId));

        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, milkId);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Lunch at noon", row(0).get(1));
        assertEquals(0, count(MessengerContract.Messages.CONTENT_URI, milkId));
        assertEquals(0, count(MessengerContract.ScheduleByLocation.CONTENT_URI, milkId));
        assertEquals(0, count(MessengerContract.Recipients.CONTENT_URI, milkId));
    }

    @Test
    public void bootRegistersAlarmsAndGeofencesAgain() throws Exception {
        // A reboot forgets alarms and geofences.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling every alarm the shadow recorded, and clearing the registry, leaves nothing
        // that the boot handling could find already set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        LocationClient.REGISTERED.clear();
        // A message due within the minute is not set again.
        ContentValues soon = new ContentValues();
        soon.put("body", "Too soon");
        soon.put("schedule_method", 1);
        // A time-scheduled message due 30 seconds ahead, with schedule_time written in the
        // yyy-MM-dd HH:mm:ss form that the table stores.
        long soonId = MessageUtils.insertMessage(context, soon);
        ContentValues time = new ContentValues();
        time.put("messages_id", soonId);
        time.put("schedule_time", new SimpleDateFormat("yyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 30000));
        context.getContentResolver().insert(MessengerContract.ScheduleByTime.CONTENT_URI, time);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Waiting for the registry to fill makes sure the boot handling has run before the alarm
        // and fence checks.
        Host.idleUntil(() -> !LocationClient.REGISTERED.isEmpty());

        // Only the lunch alarm comes back, at the lunch time and with the lunch id as MESSAGE_ID;
        // the 30-second message gets none. Only the milk message gets its fence again.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(lunchTime.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(lunchId, shadowOf(alarm.operation).getSavedIntent().getLongExtra("MESSAGE_ID", 0));
        assertEquals(1, LocationClient.REGISTERED.size());
        assertEquals(String.valueOf(milkId), LocationClient.REGISTERED.values().iterator().next().get(0).getRequestId());
    }
}
