/*
 * Reads and deletes the recipient rows tied to one message id through the messenger content
 * provider, keyed on the recipient's message id column.
 */
package com.torvolin.ttylmessenger.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torvolin.ttylmessenger.provider.MessengerContract;

public class RecipientUtils {
	// Private constructor prevent instantiation
	private RecipientUtils() {
	}

	// Get recipient for this message
	public static Cursor getRecipient(Context context, long messageId) {
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs;
		String sortOrder;

		uri = MessengerContract.Recipients.CONTENT_URI;
		projection = new String[] { "contact_id" };
		// The id is bound as a string argument, so message 42 matches rows whose message id is
		// "42".
		selection = MessengerContract.RecipientsColumns.MESSAGE_ID + "=?";
		selectionArgs = new String[] { String.valueOf(messageId) };
		sortOrder = null;

		// The caller owns the cursor and must close it; it may be null, which sendMessage checks
		// before reading contact_id.
		Cursor cursor = context.getContentResolver().query(uri, projection,
				selection, selectionArgs, sortOrder);

		return cursor;
	}

	// Delete recipients for this message
	public static void deleteRecipientsForMessage(Context context, long messageId) {
		// Removes every recipient row for the message; if none match, nothing is deleted.
		context.getContentResolver().delete(MessengerContract.Recipients.CONTENT_URI_FOR_MESSAGES, 
				MessengerContract.RecipientsColumns.MESSAGE_ID + "=?", 
				new String[] { String.valueOf(messageId) });
	}
}
