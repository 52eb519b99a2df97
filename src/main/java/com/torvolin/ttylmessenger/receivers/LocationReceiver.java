/*
 * Handles geofence transition broadcasts: for each entered fence it reads the message id from the
 * fence's request id, sends that message, and then removes the fence. Removal opens a separate
 * LocationClient per message; once connected it rebuilds the PendingIntent the fence was
 * registered with, removes the fences tied to it and disconnects when the removal result arrives.
 * Intents reporting an error are ignored.
 */
package com.torvolin.ttylmessenger.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.torvolin.ttylmessenger.util.MessageUtils;

import java.util.List;

/**
 * Triggered when a geofence is entered. Sends the message whose ID is the
 * geofence request ID and removes the geofence afterwards.
 */

public class LocationReceiver extends BroadcastReceiver {

	private static final String TAG = "LocationReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		int transitionCode;

		List<Geofence> triggerList;
		
		// An error intent carries no usable transition, so nothing is sent.
		if (LocationClient.hasError(intent)) {
			return;
		} else {
			transitionCode = LocationClient.getGeofenceTransition(intent);

			// Entering is the only transition the geofences are registered for.
			if (transitionCode == Geofence.GEOFENCE_TRANSITION_ENTER) {
				triggerList = LocationClient.getTriggeringGeofences(intent);

				for (Geofence fence : triggerList) {
					// get message ID, send the message and remove the
					// geofence

					//send message
					String messageId = fence.getRequestId();

					// A non-numeric request id throws here; an id of 0 is skipped below.
					final long value = Long.parseLong(messageId);

					if (value != 0) {
						MessageUtils.sendMessage(context, value);

						//remove the geofence, each through its own client
						final LocationClient[] locationClient = new LocationClient[1];
						locationClient[0] = new LocationClient(context,
								new GooglePlayServicesClient.ConnectionCallbacks() {

									@Override
									public void onConnected(Bundle bundle) {
										Intent intent = new Intent(context,
												LocationReceiver.class);

										intent.putExtra("MESSAGE_ID", value);

										// Matches the PendingIntent BootUpReceiver registered the
										// fence with: same receiver and request code, and extras
										// are ignored in the match.
										PendingIntent pendingIntent = PendingIntent
												.getBroadcast(context,
														(int) value, intent, 0);

										locationClient[0].removeGeofences(
												pendingIntent,
												new LocationClient.OnRemoveGeofencesResultListener() {

													@Override
													public void onRemoveGeofencesByRequestIdsResult(
															int statusCode,
															String[] geofenceRequestIds) {
													}

													@Override
													public void onRemoveGeofencesByPendingIntentResult(
															int statusCode,
															PendingIntent removedIntent) {
														locationClient[0].disconnect();
													}
												});

										// Cancelled after the removal request, so this
										// PendingIntent cannot deliver again.
										pendingIntent.cancel();

									}

									@Override
									public void onDisconnected() {
									}

								}, new GooglePlayServicesClient.OnConnectionFailedListener() {

									@Override
									public void onConnectionFailed(
											ConnectionResult connectionResult) {
									}
								});

						// Connection is asynchronous; removal happens in onConnected, and if
						// connecting fails the empty handler leaves the fence registered.
						locationClient[0].connect();
					}
				}
			} 
		}
	}
}
