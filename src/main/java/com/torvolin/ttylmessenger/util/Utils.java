/*
 * Static helpers: an SDK version check, a network check, a short toast, and two contacts lookups.
 * Each lookup queries the contacts provider for one value and returns "" when nothing is found.
 */
package com.torvolin.ttylmessenger.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.widget.Toast;

public class Utils {
	// Private constructor prevents instantiation
	private Utils() {
	}

	// True on Android 3.0 and later
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	// True when the active network is connected
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// unavailable.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// First phone number of the contact whose id is in idColumn of the cursor; "" if none
	public static String getPhoneNumberFromContactId(Context context, Cursor cursor, String idColumn) {
		// Reads the id from the cursor's current row, so the caller must have the cursor
		// positioned on a row.
		String contactId = cursor.getString(cursor.getColumnIndex(idColumn));
		String number = "";
		Cursor phoneCursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		if (phoneCursor != null) {
			// For a contact with several numbers this takes whichever row the provider returns
			// first, since no sort order is given.
			if (phoneCursor.moveToFirst()) {
				number = phoneCursor.getString(0);
			}
			phoneCursor.close();
		}
		return number;
	}

	// Display name of the contact; "" if none
	public static String getContactDisplayNameFromContactId(Context context, long contactId) {
		String name = "";
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME },
				ContactsContract.Contacts._ID + "=?",
				new String[] { String.valueOf(contactId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}
}
