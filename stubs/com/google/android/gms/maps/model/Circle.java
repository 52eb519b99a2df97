/*
 * Stand-in for Google Maps' Circle: a circle the stand-in map holds until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Only the radius can change after creation here, whereas the Maps Circle also has setters for
 * center and colours.
 */
public final class Circle {
    private final List<Circle> mMapCircles;
    private final LatLng mCenter;
    private double mRadius;
    private final int mStrokeColor;
    private final int mFillColor;

    public Circle(CircleOptions options, List<Circle> mapCircles) {
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mStrokeColor = options.mStrokeColor;
        mFillColor = options.mFillColor;
        mMapCircles = mapCircles;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }

    public void remove() {
        mMapCircles.remove(this);
    }
}
