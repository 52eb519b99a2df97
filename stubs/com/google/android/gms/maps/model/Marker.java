/*
 * Stand-in for Google Maps' Marker: a point the stand-in map holds.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }
}
