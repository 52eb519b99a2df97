/*
 * Tests scheduling a composed message for a set time under Robolectric. Each test starts from a
 * MainActivity whose message "Lunch at noon" goes to two recipients, then opens ScheduleActivity
 * with the Intent that Host.composeAndNext returns. The first test picks a time, presses done and
 * checks the rows written to the messages, schedule-by-time and recipients tables, the wake-up
 * alarm aimed at AlarmReceiver, the recorded events and the reset main screen. The other tests
 * check that a past time is refused, and that the alarm sends the SMS and deletes the rows.
 */
package com.torvolin.ttylmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolin.ttylmessenger.provider.MessengerContract;
import com.torvolin.ttylmessenger.receivers.AlarmReceiver;
import com.torvolin.ttylmessenger.ui.MainActivity;
import com.torvolin.ttylmessenger.ui.ScheduleActivity;
import com.torvolin.ttylmessenger.util.MessageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.telephony.SmsManager;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleByTimeTest {
    private Context context;
    private MainActivity main;
    private Intent next;
    private ScheduleActivity schedule;

    /**
     * Runs before each test. ScheduleActivity is built from the very Intent held in next, so the
     * first test can hand that same Intent back to main through receiveResult, as the result of
     * that request.
     */
    @Before
    public void openWhenPage() throws Exception {
        context = Host.setUp(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = Host.composeAndNext(main, "Lunch at noon", "Alan", "Alice");
        schedule = Robolectric.buildActivity(ScheduleActivity.class, next).setup().get();
    }

    @Test
    public void doneStoresTheMessageSetsTheAlarmAndRecordsTheEvents() throws Exception {
        // The returned Calendar is the moment expected twice: as the alarm's triggerAtTime, and,
        // formatted, as the stored schedule_time.
        Calendar when = Host.pickTime(schedule, 1, 9, 30);
        Host.pressDone(schedule);

        assertTrue(schedule.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());
        Cursor message = context.getContentResolver().query(MessengerContract.Messages.CONTENT_URI,
                new String[] { "_id", "body", "schedule_method", "status" }, null, null, null);
        assertTrue(message.moveToFirst());
        long id = message.getLong(0);
        assertEquals("Lunch at noon", message.getString(1));
        assertEquals(1, message.getInt(2));
        assertEquals(0, message.getInt(3));
        // Only the year is taken from when; month, day and time are fixed in the format, so the
        // picked date must be the 15th of June at 09:30 for both this string and the alarm check
        // to agree.
        String saved = String.format("%d-06-15 09:30:00", when.get(Calendar.YEAR));
        Cursor time = context.getContentResolver().query(MessengerContract.ScheduleByTime.CONTENT_URI,
                new String[] { "messages_id", "schedule_time" }, null, null, null);
        assertTrue(time.moveToFirst());
        assertEquals(id, time.getLong(0));
        assertEquals(saved, time.getString(1));
        Cursor recipients = context.getContentResolver().query(MessengerContract.Recipients.CONTENT_URI,
                new String[] { "contact_id" }, "messages_id=?", new String[] { String.valueOf(id) }, null);
        // One row per recipient given to composeAndNext, both tied to the new message's id.
        assertEquals(2, recipients.getCount());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        // The saved intent is the one wrapped in the alarm's PendingIntent, so this checks what
        // AlarmReceiver will be handed when the alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(id, fired.getLongExtra("MESSAGE_ID", -1));

        // The list is compared in order, so the order events are recorded in matters: contact id 2
        // comes before contact id 1, and the count event and "message-scheduled" come last.
        assertEquals(Arrays.asList("by-time", saved, "recipient-contact-id-2", "recipient-contact-id-1",
                "total-recipients-2", "message-scheduled"), Host.events(6));

        // Plays ScheduleActivity's RESULT_OK back into MainActivity for the request started with
        // next. Main must then show pager page index 2, with no recipient chips and an empty text
        // editor.
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, new Intent());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.recipients_chips_inner_holder)).getChildCount());
        assertEquals("", ((TextView) main.findViewById(R.id.embedded_text_editor)).getText().toString());
    }

    @Test
    public void aPastTimeIsRefused() {
        Host.pickTime(schedule, -1, 9, 30);
        Host.pressDone(schedule);

        // The toast text must match exactly. The activity stays open and no messages row is
        // inserted.
        assertEquals("Selected date cannot be in the past.", ShadowToast.getTextOfLatestToast());
        assertFalse(schedule.isFinishing());
        assertEquals(0, Host.count(MessengerContract.Messages.CONTENT_URI));
    }

    @Test
    public void theAlarmSendsTheMessageToEachRecipientAndDeletesIt() throws Exception {
        Host.pickTime(schedule, 1, 9, 30);
        Host.pressDone(schedule);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Fires the alarm set by pressing done. The test then waits, through Host.idleUntil, until
        // the messages row is gone before reading what was sent.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.idleUntil(() -> Host.count(MessengerContract.Messages.CONTENT_URI) == 0);

        // The shadow keeps only the last multipart send. With two recipients, only the second
        // one's SMS can be checked here.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // Alice Adams, the second recipient, is sent to last.
        assertEquals("+1 650-555-0101", sms.getDestinationAddress());
        assertEquals(Arrays.asList("Lunch at noon"), sms.getParts());
        assertEquals(0, Host.count(MessengerContract.ScheduleByTime.CONTENT_URI));
        assertEquals(0, Host.count(MessengerContract.Recipients.CONTENT_URI));
    }

    @Test
    public void aLongBodyGoesInPartsAndARecipientWithoutANumberIsSkipped() {
        // Thirty copies of the five-letter word plus 29 spaces make 179 characters. That is more
        // than the 160 one SMS holds, so two parts are expected.
        String body = String.join(" ", java.util.Collections.nCopies(30, "parts"));
        ContentValues message = new ContentValues();
        message.put("body", body);
        message.put("schedule_method", 1);
        // The rows are written directly, and the receiver is then called with their id, without
        // ScheduleActivity or AlarmManager.
        long id = MessageUtils.insertMessage(context, message);
        // Dana Noel (4) has no number; Alice Adams (1) has one.
        for (int contactId : new int[] { 4, 1 }) {
            ContentValues recipient = new ContentValues();
            recipient.put("messages_id", id);
            recipient.put("contact_id", contactId);
            context.getContentResolver().insert(MessengerContract.Recipients.CONTENT_URI, recipient);
        }
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("MESSAGE_ID", id));

        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+1 650-555-0101", sms.getDestinationAddress());
        assertEquals(2, sms.getParts().size());
        // Joining the parts with no separator must give back the body, so splitting neither adds
        // nor drops characters.
        assertEquals(body, String.join("", sms.getParts()));
        // The message row is deleted even though one recipient was skipped.
        assertEquals(0, Host.count(MessengerContract.Messages.CONTENT_URI));
    }
}
