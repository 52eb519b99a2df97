/*
 * Stand-in for Google Play services' LocationClient (the 2014 location API; no served package has
 * it). It plays the device: connect() connects at once and calls onConnected; geofences added
 * with a PendingIntent are kept in REGISTERED under that PendingIntent until removed with it.
 * The device reports a transition by sending that PendingIntent with the extras named below
 * (EXTRA_TRANSITION, EXTRA_TRIGGERING_IDS, or EXTRA_ERROR_CODE), which the static readers read.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.EXTRA_TRIGGERING_IDS";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    /** The geofences the device holds, per PendingIntent that it sends when one is crossed. */
    public static final Map<PendingIntent, List<Geofence>> REGISTERED = new LinkedHashMap<PendingIntent, List<Geofence>>();

    private final ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnected = true;
        mCallbacks.onConnected(new Bundle());
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
            OnAddGeofencesResultListener listener) {
        List<Geofence> held = REGISTERED.get(pendingIntent);
        if (held == null) {
            held = new ArrayList<Geofence>();
            REGISTERED.put(pendingIntent, held);
        }
        String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
            for (int j = held.size() - 1; j >= 0; j--) {
                if (held.get(j).getRequestId().equals(ids[i])) {
                    held.remove(j);
                }
            }
            held.add(geofences.get(i));
        }
        listener.onAddGeofencesResult(0, ids);
    }

    public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
        REGISTERED.remove(pendingIntent);
        listener.onRemoveGeofencesByPendingIntentResult(0, pendingIntent);
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /** The triggering fences, found by request id among those the device holds. */
    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> triggering = new ArrayList<Geofence>();
        String[] ids = intent.getStringArrayExtra(EXTRA_TRIGGERING_IDS);
        if (ids != null) {
            for (String id : ids) {
                for (List<Geofence> held : REGISTERED.values()) {
                    for (Geofence fence : held) {
                        if (fence.getRequestId().equals(id)) {
                            triggering.add(fence);
                        }
                    }
                }
            }
        }
        return triggering;
    }
}
