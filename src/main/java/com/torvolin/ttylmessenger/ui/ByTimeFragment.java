/*
 * Holds the date and time pickers of the scheduling screen. If a message id was set before the
 * activity is created, it looks up that message's saved schedule_time in the by-time table and
 * shows it in the pickers; otherwise the pickers keep their defaults. getScheduledDate reads the
 * pickers back as a Calendar to whole-minute precision.
 */
package com.torvolin.ttylmessenger.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.provider.MessengerContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A fragment where the user picks the date and time a message is sent
 */
public class ByTimeFragment extends Fragment {
    private static final String TAG = "ByTimeFragment";

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    // Working message for editing a previous message
    private long mWorkingMessageId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_by_time, container, false);
        mDatePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) rootView.findViewById(R.id.time_picker);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleTimeFromMessage();
    }

    /**
     * handleTimeFromMessage reads this id, so it must be set before that runs for the saved time
     * to load.
     */
    public void setMessageId(Long id) {
        mWorkingMessageId = id;
    }

    // The date and time the pickers show, to the minute
    public Calendar getScheduledDate() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0 here and milliseconds on the next line, so pickers at 9:30 give
        // exactly 9:30:00.000; Calendar.getInstance alone would keep the current seconds and
        // milliseconds.
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // Shows the saved schedule time when editing an existing message
    private void handleTimeFromMessage() {
        // Skips the lookup when no id is set or the fragment has no activity to reach the content
        // resolver through.
        if (mWorkingMessageId != 0 && getActivity() != null) {
            Cursor cursor = getActivity().getContentResolver().query(MessengerContract.ScheduleByTime.CONTENT_URI,
                    new String[] {"schedule_time"},
                    MessengerContract.ScheduleByTimeColumns.MESSAGE_ID + "=?",
                    new String[] { String.valueOf(mWorkingMessageId) },
                    null);
            if (cursor != null) {
                // Only the first matching row is read; with no row the pickers keep their
                // defaults, and a string that fails to parse also leaves them unchanged.
                if (cursor.moveToFirst()) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new SimpleDateFormat("yyy-MM-dd HH:mm:ss").parse(cursor.getString(0)));
                        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    } catch (ParseException e) {
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
    }
}
