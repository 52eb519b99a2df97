/*
 * Stand-in for Google Maps' MarkerOptions: what a marker is built from. Nothing drags the
 * stand-in map's markers, so draggable is not kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
