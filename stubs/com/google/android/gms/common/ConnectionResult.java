/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry in the 2014
 * form the app calls). The stand-in client never fails, so this only carries an error code.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
