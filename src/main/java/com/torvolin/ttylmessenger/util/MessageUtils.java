package com.torvolin.ttylmessenger.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.torvolin.ttylmessenger.provider.MessengerContract;

public class MessageUtils {
	// Private constructor prevents instantiation
	private MessageUtils() {
	}

	// Get all unsent messages
	public static Cursor getAllUnsentMessages(Context context) {
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs;
		String sortOrder;

		// Status is matched as the string "0". The caller must close the returned cursor, which
		// may be null.
		uri = MessengerContract.Messages.CONTENT_URI;
		projection = new String[] { "_id", "body",
				"schedule_method" };
		selection = MessengerContract.Messages.STATUS + "=?";
		selectionArgs = new String[] { "0" };
		sortOrder = null;

		Cursor cursor = context.getContentResolver().query(uri, projection,
				selection, selectionArgs, sortOrder);

		return cursor;
	}

	// Get message body from Messages table
	public static Cursor getMessage(Context context, long messageId) {
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs;
		String sortOrder;

		uri = MessengerContract.Messages.CONTENT_URI;
		projection = new String[] { "body" };
		selection = MessengerContract.Messages._ID + "=?";
		selectionArgs = new String[] { String.valueOf(messageId) };
		sortOrder = null;

		Cursor cursor = context.getContentResolver().query(uri, projection,
				selection, selectionArgs, sortOrder);

		return cursor;
	}

	// Delete message
	public static void deleteMessage(Context context, long messageId) {
		// Delete the message from Messages table
		context.getContentResolver().delete(MessengerContract.Messages.CONTENT_URI,
				MessengerContract.Messages._ID + "=?",
				new String[] { String.valueOf(messageId) });

		// Time and location schedules for the same id are removed along with the message, so no
		// schedule outlives it.
		context.getContentResolver().delete(MessengerContract.ScheduleByTime.CONTENT_URI_FOR_MESSAGES, 
				MessengerContract.ScheduleByTimeColumns.MESSAGE_ID + "=?", 
				new String[] { String.valueOf(messageId) });
		
		context.getContentResolver().delete(MessengerContract.ScheduleByLocation.CONTENT_URI_FOR_MESSAGES, 
				MessengerContract.ScheduleByLocationColumns.MESSAGE_ID + "=?", 
				new String[] { String.valueOf(messageId) });
		
		// Delete recipients for this message
		context.getContentResolver().delete(
				MessengerContract.Recipients.CONTENT_URI_FOR_MESSAGES,
				MessengerContract.RecipientsColumns.MESSAGE_ID + "=?",
				new String[] { String.valueOf(messageId) });
	}

	// Insert a message into message table
	public static int insertMessage(Context context, ContentValues contentValues) {
		Uri messageUri = context.getContentResolver().insert(
				MessengerContract.Messages.CONTENT_URI, contentValues);
		// The new row id is read from the last path segment of the returned URI. A null URI or a
		// non-numeric segment throws here.
		return Integer.parseInt(messageUri.getLastPathSegment());
	}

	// Update message
	public static int updateMessage(Context context,
			ContentValues contentValues, long messageId) {
		return context.getContentResolver().update(MessengerContract.Messages.CONTENT_URI,
				contentValues, MessengerContract.Messages._ID + "=?",
				new String[] { String.valueOf(messageId) });
	}

	// Send message to its recipients, then delete the message and its recipients
	public static void sendMessage(Context context, long messageId) {
		// The body is read first. If no message row matches, nothing is sent.
		Cursor cursor = getMessage(context, messageId);
		String message = "";

		if (cursor != null) {
			while (cursor.moveToNext()) {
				message = cursor.getString(cursor
						.getColumnIndex("body"));

				Cursor recipientCursor = RecipientUtils.getRecipient(context,
						messageId);

				if (recipientCursor != null) {
					while (recipientCursor.moveToNext()) {
						String contactId = recipientCursor.getString(recipientCursor
								.getColumnIndex("contact_id"));
						// Phone rows are looked up by contact id. A contact may have several
						// numbers, and only one is used.
						Cursor contactCursor = context.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
										new String[] { String
												.valueOf(contactId) }, null);

						if (contactCursor != null) {
							SmsManager smsManager = SmsManager.getDefault();
							String destinationNumber = "";
							while (contactCursor.moveToNext()) {
								destinationNumber = contactCursor
										.getString(contactCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								// Stop at the first non-empty number. If none is found, the
								// recipient is skipped.
								if (!destinationNumber.equals(""))
									break;
							}

							contactCursor.close();
							// The number is passed through formatNumber twice before sending. A
							// body longer than one SMS goes in parts. No sent or delivery intents
							// are given, so the outcome is not reported back.
							if (!destinationNumber.equals(""))
								smsManager
										.sendMultipartTextMessage(
												PhoneNumberUtils
														.formatNumber(PhoneNumberUtils
																.formatNumber(destinationNumber)),
												null, smsManager.divideMessage(message), null, null);
						}
					}

					recipientCursor.close();
					// Deleted once every recipient has been sent to.
					deleteMessage(context, messageId);
				}
			}

			cursor.close();
		}
	}
}
