package com.torvolin.ttylmessenger.data;

import com.google.android.gms.maps.model.LatLng;

/**
 * The place a message is scheduled for: its position, the radius around it in meters, and its
 * address and name as the Places service gives them.
 */
public class LocationMethod {
    private double latitude;
    private double longitude;
    private float radius;
    private String formattedAddress = "";
    private String placeName = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
