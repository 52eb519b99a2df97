/*
 * Sends one event-recording task per event name, each carrying the event and the user id kept in
 * the default shared preferences, aimed at the site's event record path.
 */
package com.torvolin.ttylmessenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torvolin.ttylmessenger.TTYLConfig;
import com.torvolin.ttylmessenger.task.EventRecord;

import java.util.HashMap;
import java.util.List;

public class EventUtil {
	private static final String TAG = "EventUtil";

	// Private constructor to prevent instantiation
	private EventUtil() {
	}

	// Record each event for the current user
	@SuppressWarnings("unchecked")
	public static void record(Context context, List<String> events) {
		HashMap dataPairs = new HashMap();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// When no user_id has been stored, the fixed fallback string is sent in its place.
		String userId = sharedPreferences.getString(
				"user_id", "0000000000");
		for (String eventName : events) {
			// Each task gets its own map, so later puts cannot change the data an earlier task
			// holds; an empty list starts no task.
			dataPairs = new HashMap();
			dataPairs.put("event", eventName);
			dataPairs.put("user_id", userId);

			new EventRecord(dataPairs).execute(TTYLConfig.siteURL()
					+ "/event/record");
		}
	}
}
