/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry in the 2014
 * form the app calls). The stand-in client never fails to connect, so nothing is built from it.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
