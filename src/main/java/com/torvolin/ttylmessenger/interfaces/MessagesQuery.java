/*
 * Groups the loader id, URI, filter, sort order and columns for reading queued messages from the
 * app's content provider; the index constants below are positions in PROJECTION, so their order
 * must match it.
 */
package com.torvolin.ttylmessenger.interfaces;

import android.net.Uri;

import com.torvolin.ttylmessenger.provider.MessengerContract;

/**
 * Query arguments for the user's queued messages from the ContentProvider.
 */
public interface MessagesQuery {
    final static int QUERY_ID = 1;

    final static Uri CONTENT_URI = MessengerContract.Messages.CONTENT_URI;

    /**
     * Status 0 marks a message as queued, so rows with any other status are left out.
     */
    final static String SELECTION = MessengerContract.Messages.STATUS + "=0";

    final static String SORT_ORDER = MessengerContract.Messages.CREATE_TIME + " DESC";

    /**
     * The messages. prefix picks the message table's own _id, since the schedule tables also
     * define an _id column; the other entries come from the time and location schedule tables.
     */
    final static String[] PROJECTION = {
            MessengerContract.getMessagesPath() + "." + MessengerContract.Messages._ID,
            MessengerContract.Messages.BODY,
            MessengerContract.Messages.SCHEDULE_METHOD,
            MessengerContract.ScheduleByTime.SCHEDULE_TIME,
            MessengerContract.ScheduleByLocation.LATITUDE,
            MessengerContract.ScheduleByLocation.LONGITUDE,
            MessengerContract.ScheduleByLocation.RADIUS,
            MessengerContract.ScheduleByLocation.FORMATTED_ADDRESS,
            MessengerContract.ScheduleByLocation.PLACE_NAME,
            MessengerContract.Messages.CREATE_TIME
    };

    final static int _ID = 0;
    final static int BODY = 1;
    final static int SCHEDULE_METHOD = 2;
    final static int SCHEDULE_TIME = 3;
    final static int LATITUDE = 4;
    final static int LONGITUDE = 5;
    final static int SCHEDULE_RADIUS = 6;
    final static int FORMATTED_ADDRESS = 7;
    final static int PLACE_NAME = 8;
    final static int CREATE_TIME = 9;
}
