/*
 * Creates and upgrades the SQLite database for queued messages, reached through a single lazily
 * built helper. onCreate makes a messages table and three child tables (time schedules, location
 * schedules, recipients) that each tie a row to a message through a messages_id column, with all
 * column names taken from MessengerContract. An upgrade throws every table away and rebuilds it,
 * and deleteDatabase removes the whole file.
 */
package com.torvolin.ttylmessenger.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A class that creates and upgrades all database tables used for TTYL app.
 */
public class MessengerDatabase extends SQLiteOpenHelper {

    private static final String TAG = "MessengerDatabase";

    private static final String DATABASE_NAME = "messenger.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Built from the application context, so the cached helper never holds on to an activity.
     */
    private static MessengerDatabase sInstance;

    /* Contains tables information */
    interface Tables {
        /**
         * These names equal the contract's path strings, so table names and URI paths line up.
         */
        String MESSAGE = "messages";
        String SCHEDULE_BY_TIME = "schedule_by_time";
        String SCHEDULE_BY_LOCATION = "schedule_by_location";
        String RECIPIENTS = "recipients";
    }

    private MessengerDatabase(Context context) {
        // A null cursor factory selects the default cursors; raising DATABASE_VERSION makes the
        // framework call onUpgrade on existing installs.
        super(context, DATABASE_NAME, null, MessengerDatabase.DATABASE_VERSION);
    }

    /** 
     * Returns the single shared instance of the database helper, created on first use
     * from the application context.
     */
    public static MessengerDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessengerDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status defaults to 0, the value MessagesQuery filters on as queued, and create_time is
        // filled with SQLite's current UTC timestamp, so inserts may omit both.
        String sql = "CREATE TABLE " + Tables.MESSAGE +
                "("
                + MessengerContract.Messages._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MessengerContract.MessagesColumns.BODY + " TEXT,"
                + MessengerContract.MessagesColumns.SCHEDULE_METHOD + " INTEGER,"
                + MessengerContract.MessagesColumns.STATUS + " INTEGER DEFAULT 0,"
                + MessengerContract.MessagesColumns.CREATE_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            + ")";
        db.execSQL(sql);
        // The link column name is built as "messages" + "_id" = "messages_id", the same string as
        // ScheduleByTimeColumns.MESSAGE_ID; NOT NULL means each schedule row must name a message.
        sql = "CREATE TABLE " + Tables.SCHEDULE_BY_TIME +
                "("
                + MessengerContract.Messages._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + " INTEGER NOT NULL,"
                + MessengerContract.ScheduleByTimeColumns.SCHEDULE_TIME + " DATETIME,"
                + "FOREIGN KEY (" + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + ") "
                    + "REFERENCES " + Tables.MESSAGE + "(" + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + ")"
            + ")";
        db.execSQL(sql);
        // Coordinates, radius and formatted address are required, so an insert without any of them
        // fails; place_name alone may be left null.
        sql = "CREATE TABLE " + Tables.SCHEDULE_BY_LOCATION +
                "("
                + MessengerContract.Messages._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + " INTEGER NOT NULL,"
                + MessengerContract.ScheduleByLocationColumns.LATITUDE + " REAL NOT NULL,"
                + MessengerContract.ScheduleByLocationColumns.LONGITUDE + " REAL NOT NULL,"
                + MessengerContract.ScheduleByLocationColumns.RADIUS + " REAL NOT NULL,"
                + MessengerContract.ScheduleByLocationColumns.FORMATTED_ADDRESS + " TEXT NOT NULL,"
                + MessengerContract.ScheduleByLocationColumns.PLACE_NAME + " TEXT,"
                + "FOREIGN KEY (" + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + ") "
                    + "REFERENCES " + Tables.MESSAGE + "(" + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + ")"
            + ")";
        db.execSQL(sql);
        // No uniqueness constraint, so one message can have several recipient rows, one per
        // contact_id.
        sql = "CREATE TABLE " + Tables.RECIPIENTS +
                "("
                + MessengerContract.RecipientsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + " INTEGER NOT NULL,"
                // Contact id refers to contact id from Contacts database
                + MessengerContract.RecipientsColumns.CONTACT_ID + " INTEGER,"
                + "FOREIGN KEY (" + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + ") "
                    + "REFERENCES " + Tables.MESSAGE + "(" + MessengerContract.getMessagesPath() + MessengerContract.Messages._ID + ")"
            + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop and recreate all tables on upgrade
            if (oldVersion != DATABASE_VERSION) {
                // Every table is dropped and onCreate rebuilds them empty, so all stored messages,
                // schedules and recipients are lost on upgrade.
                db.execSQL("DROP TABLE IF EXISTS " + Tables.MESSAGE);
                db.execSQL("DROP TABLE IF EXISTS " + Tables.SCHEDULE_BY_TIME);
                db.execSQL("DROP TABLE IF EXISTS " + Tables.SCHEDULE_BY_LOCATION);
                db.execSQL("DROP TABLE IF EXISTS " + Tables.RECIPIENTS);
                onCreate(db);
                return;
            }
    }

    /** Deletes the whole database */
    public static void deleteDatabase(Context context) {
        // Removes messenger.db through Context.deleteDatabase, taking every table with it.
        context.deleteDatabase(DATABASE_NAME);
    }

}
