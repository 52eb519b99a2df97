/*
 * Holds app settings: a debug switch, request-type codes, the server address chosen by DEBUG, and
 * the user id read from default shared preferences.
 */
package com.torvolin.ttylmessenger;

import android.app.Activity;
import android.preference.PreferenceManager;

public class TTYLConfig {
    private final static String TAG = "TTYLConfig";
    public final static boolean DEBUG = false;
    public final static int SIGNUP_POST = 0;
    public final static int LOGIN_POST = 1;
    public final static int FORGOT_PASSWORD_POST = 2;

    /*
     * Returns the URL of the server where the app runs
     */
    public static String siteURL() {
        if (TTYLConfig.DEBUG) {
            return "http://10.13.132.208:5000";
        } else {
            // Since DEBUG is false, this branch runs; setting the ttyl.site.url system property
            // replaces the default address.
            return System.getProperty("ttyl.site.url", "https://chat-server.example");
        }
    }

    public String getUserId(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("user_id", "55d76e79");
    }
}
