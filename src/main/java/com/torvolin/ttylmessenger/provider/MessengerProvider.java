/*
 * Exposes the messenger's SQLite tables (messages, time schedules, location schedules and
 * recipients) to other components through content URIs. A static UriMatcher maps each path under
 * the contract's authority to an integer code, and query, insert, update and delete each switch on
 * that code to pick a table, while getType maps the same codes to directory MIME types. The
 * database helper is obtained in onCreate and shared by every operation. Query registers the
 * caller's URI on its cursor, and successful inserts, every update and every delete notify
 * observers of that same URI.
 */
package com.torvolin.ttylmessenger.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Core application Content Provider
 */

public class MessengerProvider extends ContentProvider {

	private static final String TAG = "MessengerProvider";

	/**
	 * Built when the class loads; the match codes it uses are compile-time constants, so declaring
	 * them below this field does not leave them at zero.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();

	/**
	 * Set in onCreate and replaced only by deleteDatabase; every operation asks it for a readable
	 * or writable database.
	 */
	private MessengerDatabase mOpenHelper;

	/**
	 * The hundreds digit groups a table and a low digit of 1 marks its nested path, so 200 and 201
	 * both address the time schedule table.
	 */
	private static final int MESSAGES = 100;
	private static final int MESSAGES_JOIN_ALL = 101;
	private static final int SCHEDULE_BY_TIME = 200;
	private static final int SCHEDULE_BY_TIME_FROM_MESSAGE_ID = 201;
	private static final int SCHEDULE_BY_LOCATION = 300;
	private static final int SCHEDULE_BY_LOCATION_FROM_MESSAGE_ID = 301;
	private static final int RECIPIENTS = 400;
	private static final int RECIPIENTS_FROM_MESSAGE_ID = 401;

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = MessengerContract.getAuthority();

		matcher.addURI(authority, MessengerContract.getMessagesPath(),
				MESSAGES);
		// Matches "<messages path>/all", which query() turns into the joined read of messages and
		// both schedule tables.
		matcher.addURI(authority, MessengerContract.getMessagesPath() + "/"
				+ "all", MESSAGES_JOIN_ALL);
		matcher.addURI(authority, MessengerContract.getScheduleByTimePath(),
				SCHEDULE_BY_TIME);
		// The nested path appends the messages path segment, not a numeric id; only delete() and
		// getType() accept these nested codes, while query, insert and update reject them.
		matcher.addURI(authority, MessengerContract.getScheduleByTimePath()
				+ "/" + MessengerContract.getMessagesPath(),
				SCHEDULE_BY_TIME_FROM_MESSAGE_ID);
		matcher.addURI(authority,
				MessengerContract.getScheduleByLocationPath(),
				SCHEDULE_BY_LOCATION);
		matcher.addURI(authority, MessengerContract.getScheduleByLocationPath()
				+ "/" + MessengerContract.getMessagesPath(),
				SCHEDULE_BY_LOCATION_FROM_MESSAGE_ID);
		matcher.addURI(authority, MessengerContract.getRecipientsPath(),
				RECIPIENTS);
		matcher.addURI(authority, MessengerContract.getRecipientsPath() + "/"
				+ MessengerContract.getMessagesPath(),
				RECIPIENTS_FROM_MESSAGE_ID);

		return matcher;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports that the provider loaded; the database is requested per operation
		// through this helper.
		mOpenHelper = MessengerDatabase.getInstance(getContext());
		return true;
	}

	/**
	 * When developer need to delete the database
	 */
	private void deleteDatabase() {
		// The helper is closed before the database is deleted, then fetched again so later
		// operations do not use the closed one.
		mOpenHelper.close();
		Context context = getContext();
		MessengerDatabase.deleteDatabase(context);
		mOpenHelper = MessengerDatabase.getInstance(getContext());
	}

	@Override
	public String getType(Uri uri) {

		String type;

		// Each nested code shares the MIME type of its base table, and any unmatched URI throws
		// instead of returning null.
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			type = "vnd.android.cursor.dir/messages";
			break;
		case MESSAGES_JOIN_ALL:
			type = "vnd.android.cursor.dir/messages";
			break;
		case SCHEDULE_BY_TIME:
			type = "vnd.android.cursor.dir/schedule_by_time";
			break;
		case SCHEDULE_BY_TIME_FROM_MESSAGE_ID:
			type = "vnd.android.cursor.dir/schedule_by_time";
			break;
		case SCHEDULE_BY_LOCATION:
			type = "vnd.android.cursor.dir/schedule_by_location";
			break;
		case SCHEDULE_BY_LOCATION_FROM_MESSAGE_ID:
			type = "vnd.android.cursor.dir/schedule_by_location";
			break;
		case RECIPIENTS:
			type = "vnd.android.cursor.dir/recipients";
			break;
		case RECIPIENTS_FROM_MESSAGE_ID:
			type = "vnd.android.cursor.dir/recipients";
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final int match = sUriMatcher.match(uri);

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// Strict mode makes the builder check the caller's selection so it cannot close the
		// generated WHERE clause and append further SQL.
		builder.setStrict(true);

		switch (match) {

		case MESSAGES:
			builder.setTables(MessengerContract.getMessagesPath());
			break;
		case MESSAGES_JOIN_ALL:
			// Each message is joined to time and location schedule rows whose "<messages path>_id"
			// column equals its _id; LEFT JOIN keeps messages with no schedule, leaving those
			// columns null, and a message with two time rows appears twice.
			builder.setTables(MessengerContract.getMessagesPath() + " LEFT JOIN "
					+ MessengerContract.getScheduleByTimePath() + " ON "
					+ MessengerContract.getMessagesPath() + "._id"
					+ " = "
					+ MessengerContract.getScheduleByTimePath() + "."
					+ MessengerContract.getMessagesPath() + "_id"
					+ " LEFT JOIN "
					+ MessengerContract.getScheduleByLocationPath() + " ON "
					+ MessengerContract.getMessagesPath() + "._id"
					+ " = "
					+ MessengerContract.getScheduleByLocationPath() + "."
					+ MessengerContract.getMessagesPath() + "_id");
			break;
		case SCHEDULE_BY_TIME:
			builder.setTables(MessengerContract.getScheduleByTimePath());
			break;
		case SCHEDULE_BY_LOCATION:
			builder.setTables(MessengerContract.getScheduleByLocationPath());
			break;
		case RECIPIENTS:
			builder.setTables(MessengerContract.getRecipientsPath());
			break;
		// The nested schedule and recipient codes also land here and throw.
		default:
			throw new IllegalArgumentException("Unknown URI: "
					+ uri);
		}

		// Duplicates from the join are kept, so the row count follows the joined schedule rows.
		builder.setDistinct(false);

		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// No GROUP BY or HAVING is applied; filtering comes only from the caller's selection.
		Cursor cursor = builder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);

		if (cursor != null) {
			// Observers of this exact URI get the notifyChange calls made by the write methods
			// with the same URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Defaults to the caller's URI; only a successful messages insert returns a URI carrying
		// the new row id.
		Uri returnUri = uri;

		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			// SQLiteDatabase.insert returns -1 on failure, so the check below skips both the id
			// URI and the notification; for example a failed insert returns the original URI
			// unchanged.
			long message_id = mOpenHelper.getWritableDatabase().insert(
					MessengerContract.getMessagesPath(), "", values);
			if (message_id > 0) {
				returnUri = MessengerContract.Messages
						.buildMessageIdUri(Long.toString(message_id));
				// The collection URI is notified, not the new id URI, so cursors registered on the
				// collection are refreshed.
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case SCHEDULE_BY_TIME:
			long schedule_by_time_id = mOpenHelper.getWritableDatabase()
					.insert(MessengerContract.getScheduleByTimePath(), "",
							values);
			if (schedule_by_time_id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case SCHEDULE_BY_LOCATION:
			long schedule_by_location_id = mOpenHelper.getWritableDatabase()
					.insert(MessengerContract.getScheduleByLocationPath(), "",
							values);
			if (schedule_by_location_id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case RECIPIENTS:
			long recipients_id = mOpenHelper.getWritableDatabase().insert(
					MessengerContract.getRecipientsPath(), "", values);
			if (recipients_id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			// Unmatched and nested URIs throw an SQLException with no message.
			throw new SQLException();
		}

		return returnUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Holds the affected row count; the notification below fires even when it stays 0.
		int result = 0;

		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			result = mOpenHelper.getWritableDatabase().update(
					MessengerContract.getMessagesPath(), values, selection,
					selectionArgs);
			break;
		case SCHEDULE_BY_TIME:
			result = mOpenHelper.getWritableDatabase().update(
					MessengerContract.getScheduleByTimePath(), values,
					selection, selectionArgs);
			break;
		case SCHEDULE_BY_LOCATION:
			result = mOpenHelper.getWritableDatabase().update(
					MessengerContract.getScheduleByLocationPath(), values,
					selection, selectionArgs);
			break;
		case RECIPIENTS:
			result = mOpenHelper.getWritableDatabase().update(
					MessengerContract.getRecipientsPath(), values, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Schedule and recipient rows are deleted through their plain or nested paths. Any other
		// URI is rejected, as in update().
		int uriType = sUriMatcher.match(uri);
		SQLiteDatabase sqlDB = mOpenHelper.getWritableDatabase();
		int rowsDelete = 0;
		switch (uriType) {
		case MESSAGES:
			rowsDelete = sqlDB.delete(MessengerContract.getMessagesPath(),
					selection, selectionArgs);
			break;
		case SCHEDULE_BY_TIME:
		case SCHEDULE_BY_TIME_FROM_MESSAGE_ID:
			rowsDelete = sqlDB.delete(
					MessengerContract.getScheduleByTimePath(), selection,
					selectionArgs);
			break;
		case SCHEDULE_BY_LOCATION:
		case SCHEDULE_BY_LOCATION_FROM_MESSAGE_ID:
			rowsDelete = sqlDB.delete(
					MessengerContract.getScheduleByLocationPath(), selection,
					selectionArgs);
			break;
		case RECIPIENTS:
		case RECIPIENTS_FROM_MESSAGE_ID:
			rowsDelete = sqlDB.delete(MessengerContract.getRecipientsPath(),
					selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// The false flag requests no network sync; observers are notified even when no rows were
		// deleted.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return rowsDelete;
	}

}
