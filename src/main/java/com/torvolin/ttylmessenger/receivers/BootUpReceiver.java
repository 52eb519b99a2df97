/*
 * Re-registers scheduled sends after boot: it reads every unsent message and, by its
 * schedule_method column, queues a geofence per stored location or sets a wake-up alarm per stored
 * time. Alarms are set immediately while reading; geofences are gathered into mFences keyed by
 * their PendingIntent and added only after the location client connects. mFences and mFencesToAdd
 * carry state from onReceive to onConnected and onAddGeofencesResult, where the client is
 * disconnected after the last add result.
 */
package com.torvolin.ttylmessenger.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.torvolin.ttylmessenger.provider.MessengerContract;
import com.torvolin.ttylmessenger.util.MessageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * When system restarts, registers the geofences and alarms of all unsent
 * messages again.
 */

public class BootUpReceiver extends BroadcastReceiver implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationClient.OnAddGeofencesResultListener {

	private static final String TAG = "BootUpReceiver";
	private LocationClient mLocationClient;
	// The geofences of each message, added once the location client connects.
	private final Map<PendingIntent, List<Geofence>> mFences = new LinkedHashMap<PendingIntent, List<Geofence>>();
	/**
	 * Outstanding geofence adds; set in onConnected and decremented once per add result.
	 */
	private int mFencesToAdd;

	@Override
	public void onReceive(Context context, Intent intent) {

		// connect() is asynchronous: it is called once the geofences are collected, and
		// onConnected adds them.
		mLocationClient = new LocationClient(context, this, this);

		Cursor cursor = MessageUtils.getAllUnsentMessages(context);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String messageId = cursor
						.getString(cursor.getColumnIndex("_id"));

				String scheduleMethod = cursor
						.getString(cursor
								.getColumnIndex("schedule_method"));

				// "0" selects location scheduling; any other value falls to time scheduling.
				if (scheduleMethod.equals("0")) {
					Cursor cursorScheduleByLocation = context
							.getContentResolver()
							.query(MessengerContract.ScheduleByLocation.CONTENT_URI,
									new String[] { "latitude",
											"longitude",
											"radius" },
									MessengerContract.ScheduleByLocationColumns.MESSAGE_ID
											+ "=?",
									new String[] { messageId }, null);

					if (cursorScheduleByLocation != null) {
						while (cursorScheduleByLocation.moveToNext()) {
							String latitude = cursorScheduleByLocation
									.getString(cursorScheduleByLocation
											.getColumnIndex("latitude"));

							String longitude = cursorScheduleByLocation
									.getString(cursorScheduleByLocation
											.getColumnIndex("longitude"));

							String radius = cursorScheduleByLocation
									.getString(cursorScheduleByLocation
											.getColumnIndex("radius"));

							// The request id is the message id, which LocationReceiver parses back
							// to a long; fences fire only on entry and never expire.
							Geofence geofence = new Geofence.Builder()
									.setRequestId(
											messageId
													)
									.setCircularRegion(
											Double.parseDouble(latitude),
											Double.parseDouble(longitude),
											Float.parseFloat(radius))
									.setTransitionTypes(
											Geofence.GEOFENCE_TRANSITION_ENTER)
									.setExpirationDuration(
											Geofence.NEVER_EXPIRE).build();

							List<Geofence> geofences = new ArrayList<Geofence>();
							geofences.add(geofence);

							Intent addFenceIntent = new Intent(context,
									LocationReceiver.class);

							addFenceIntent.putExtra("MESSAGE_ID", messageId);

							// The request code is the message id, giving each message its own
							// PendingIntent; LocationReceiver rebuilds one with the same component
							// and code to remove the fence, and extras are ignored in that match.
							PendingIntent addFencePendingIntent = PendingIntent
									.getBroadcast(context,
											Integer.parseInt(messageId),
											addFenceIntent, 0);

							mFences.put(addFencePendingIntent, geofences);
						}
						cursorScheduleByLocation.close();
					}

				} else {
					// Only times at least one minute after the current local time are read, so
					// past or imminent schedules get no alarm.
					Cursor cursorScheduleByTime = context.getContentResolver()
							.query(MessengerContract.ScheduleByTime.CONTENT_URI,
									new String[] { "schedule_time" },
									MessengerContract.ScheduleByTimeColumns.MESSAGE_ID
											+ "=? AND schedule_time >= datetime('now', '1 minute', 'localtime')",
									new String[] { messageId }, null);

					if (cursorScheduleByTime != null) {
						while (cursorScheduleByTime.moveToNext()) {
							String time = cursorScheduleByTime
									.getString(cursorScheduleByTime
											.getColumnIndex("schedule_time"));

							Calendar calendar = Calendar.getInstance();
							try {
								// If parsing fails the calendar keeps the current time, so the
								// alarm is set for now.
								SimpleDateFormat df = new SimpleDateFormat(
										"yyy-MM-dd HH:mm:ss");
								calendar.setTime(df.parse(time));
							} catch (ParseException e) {
							}

							Intent alarmIntent = new Intent(context,
									AlarmReceiver.class);

							alarmIntent.putExtra("MESSAGE_ID", Long.parseLong(messageId));

							// Same request code as a location intent for that message, but a
							// different receiver component, so the two do not collide.
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(context,
											Integer.parseInt(messageId),
											alarmIntent, 0);
							AlarmManager alarmManager = (AlarmManager) context
									.getSystemService(Context.ALARM_SERVICE);
							// RTC_WAKEUP fires at that wall-clock time and wakes the device if it
							// is asleep.
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									calendar.getTimeInMillis(), pendingIntent);

						}
						cursorScheduleByTime.close();
					}
				}
			}
			cursor.close();
		}

		// Called even with no fences; onConnected then disconnects at once.
		mLocationClient.connect();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The client is released once every geofence is added.
		mFencesToAdd = mFences.size();
		// With nothing to add no result callback would arrive, so the client is released here.
		if (mFencesToAdd == 0) {
			mLocationClient.disconnect();
		}
		for (Map.Entry<PendingIntent, List<Geofence>> fences : mFences.entrySet()) {
			mLocationClient.addGeofences(fences.getValue(), fences.getKey(), this);
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
		// Every result counts down regardless of status; the last one disconnects the client.
		if (--mFencesToAdd == 0) {
			mLocationClient.disconnect();
		}
	}
}
