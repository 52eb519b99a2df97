/*
 * Drives the messages content provider through the ContentResolver of the context from
 * Host.setUp(true), and checks what each URI returns or throws. The single test inserts two
 * messages, one time schedule, one location schedule and one recipient. It then reads them back
 * through the join, updates, deletes through the nested paths, and probes MIME types and unknown
 * URIs. Each step relies on rows left by the earlier ones, so the steps cannot be reordered; ids 1
 * and 2, for instance, come from the fresh database numbering messages in insert order.
 */
package com.torvolin.ttylmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.torvolin.ttylmessenger.interfaces.MessagesQuery;
import com.torvolin.ttylmessenger.provider.MessengerContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerProviderTest {

    /**
     * Builds ContentValues from alternating key and value arguments and stores each value as its
     * String.valueOf text, so ("schedule_method", 1) stores "1". An odd number of arguments makes
     * pairs[i + 1] run past the array and throw.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    @Test
    public void urisBehaveAsTheContractDocuments() throws Exception {
        ContentResolver resolver = Host.setUp(true).getContentResolver();

        // Inserts: a message answers its row URI, other tables the request URI.
        Uri timed = resolver.insert(MessengerContract.Messages.CONTENT_URI, values("body", "timed", "schedule_method", 1));
        // The second insert gets id 2, so in every later step message 1 is the time-scheduled one
        // and message 2 the location-scheduled one.
        Uri placed = resolver.insert(MessengerContract.Messages.CONTENT_URI, values("body", "placed", "schedule_method", 0));
        assertEquals(MessengerContract.Messages.buildMessageIdUri("1"), timed);
        assertEquals(MessengerContract.Messages.buildMessageIdUri("2"), placed);
        assertEquals(MessengerContract.ScheduleByTime.CONTENT_URI, resolver.insert(MessengerContract.ScheduleByTime.CONTENT_URI,
                values("messages_id", 1, "schedule_time", "2030-01-02 03:04:05")));
        resolver.insert(MessengerContract.ScheduleByLocation.CONTENT_URI, values("messages_id", 2, "latitude", 1.5,
                "longitude", 2.5, "radius", 100, "formatted_address", "1 Main St", "place_name", "Main"));
        resolver.insert(MessengerContract.Recipients.CONTENT_URI, values("messages_id", 1, "contact_id", 5));

        // The join keeps each message with whichever schedule it has.
        Cursor all = resolver.query(MessengerContract.Messages.CONTENT_URI_JOIN_ALL, MessagesQuery.PROJECTION,
                MessagesQuery.SELECTION, null, "messages._id");
        // Ordering by messages._id puts message 1 first. Each row carries its own schedule's
        // column and null for the other schedule's columns, so neither schedule table drops a
        // message from the join.
        assertEquals(2, all.getCount());
        all.moveToFirst();
        assertEquals("2030-01-02 03:04:05", all.getString(MessagesQuery.SCHEDULE_TIME));
        assertNull(all.getString(MessagesQuery.PLACE_NAME));
        all.moveToNext();
        assertNull(all.getString(MessagesQuery.SCHEDULE_TIME));
        assertEquals("Main", all.getString(MessagesQuery.PLACE_NAME));
        Cursor recipient = resolver.query(MessengerContract.Recipients.CONTENT_URI, new String[] { "contact_id" }, null, null, null);
        recipient.moveToFirst();
        // The contact id went in as text through values, so it is read back as the string 5.
        assertEquals("5", recipient.getString(0));

        // Marking message 1 with status 1 changes exactly one row. MessagesQuery.SELECTION let
        // both messages through the join, but now it lets only one through, so the status value
        // takes a message out of that selection.
        assertEquals(1, resolver.update(MessengerContract.Messages.CONTENT_URI, values("status", 1), "_id=?", new String[] { "1" }));
        assertEquals(1, resolver.query(MessengerContract.Messages.CONTENT_URI, null, MessagesQuery.SELECTION, null, null).getCount());

        // Schedule and recipient rows are deleted through the nested paths.
        assertEquals(1, resolver.delete(MessengerContract.ScheduleByTime.CONTENT_URI_FOR_MESSAGES, "messages_id=?", new String[] { "1" }));
        assertEquals(1, resolver.delete(MessengerContract.Recipients.CONTENT_URI_FOR_MESSAGES, "messages_id=?", new String[] { "1" }));
        // Both deleted rows belonged to message 1, and it was the only message with a time
        // schedule, so that table is now empty.
        assertEquals(0, resolver.query(MessengerContract.ScheduleByTime.CONTENT_URI, null, null, null, null).getCount());

        assertEquals("vnd.android.cursor.dir/messages", resolver.getType(MessengerContract.Messages.CONTENT_URI_JOIN_ALL));
        assertEquals("vnd.android.cursor.dir/schedule_by_location", resolver.getType(MessengerContract.ScheduleByLocation.CONTENT_URI_FOR_MESSAGES));
        assertEquals("vnd.android.cursor.dir/recipients", resolver.getType(MessengerContract.Recipients.CONTENT_URI));

        Uri unknown = MessengerContract.getBaseContentUri().buildUpon().appendPath("unknown").build();
        try {
            resolver.query(MessengerContract.Recipients.CONTENT_URI_FOR_MESSAGES, null, null, null, null);
            fail("a nested path is not queried");
        } catch (IllegalArgumentException expected) {
        }
        // Each kind of failure throws its own exception type: SQLException for an insert,
        // UnsupportedOperationException for getType, and IllegalArgumentException for a delete on
        // an unknown URI or a query on a nested path.
        try {
            resolver.insert(unknown, values("body", "x"));
            fail("an unknown URI takes no insert");
        } catch (SQLException expected) {
        }
        try {
            resolver.getType(unknown);
            fail("an unknown URI has no type");
        } catch (UnsupportedOperationException expected) {
        }
        // A plain table path deletes its own rows; an unknown URI deletes nothing.
        assertEquals(1, resolver.delete(MessengerContract.ScheduleByLocation.CONTENT_URI, "messages_id=?", new String[] { "2" }));
        try {
            resolver.delete(unknown, null, null);
            fail("an unknown URI takes no delete");
        } catch (IllegalArgumentException expected) {
        }
        // None of the schedule or recipient deletes reached the messages table, so both message
        // rows remain.
        assertTrue(resolver.query(MessengerContract.Messages.CONTENT_URI, null, null, null, null).getCount() == 2);
    }
}
