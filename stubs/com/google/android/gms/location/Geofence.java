/*
 * Stand-in for Google Play services' Geofence and its Builder: a plain value holding the request
 * id, the circle and the transitions, as the device stand-in (LocationClient) keeps it.
 */
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final long NEVER_EXPIRE = -1L;

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final int mTransitionTypes;
    private final long mExpirationDuration;

    private Geofence(Builder builder) {
        mRequestId = builder.mRequestId;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        mRadius = builder.mRadius;
        mTransitionTypes = builder.mTransitionTypes;
        mExpirationDuration = builder.mExpirationDuration;
    }

    public String getRequestId() {
        return mRequestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + mRequestId + " at " + mLatitude + "," + mLongitude + " r=" + mRadius
                + "m transitions=" + mTransitionTypes + " expires=" + mExpirationDuration + "]";
    }

    public static final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        private long mExpirationDuration;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        /**
         * Only a missing request id is refused here. The Play services builder also throws when
         * transition types, expiration duration or the circular region have not been set.
         */
        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            return new Geofence(this);
        }
    }
}
