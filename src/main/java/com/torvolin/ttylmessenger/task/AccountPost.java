package com.torvolin.ttylmessenger.task;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.torvolin.ttylmessenger.TTYLConfig;
import com.torvolin.ttylmessenger.interfaces.AsyncPostInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Posts an email and a password to the server's sign-up or login, as its type says
 * (TTYLConfig.SIGNUP_POST or LOGIN_POST), stores the user id the server answers as the "user_id"
 * preference, and reports whether that worked.
 */
public class AccountPost extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "AccountPost";

	private final Context mContext;
	private final int mPostType;
	private final AsyncPostInterface mCallback;

	public AccountPost(Context context, int postType, AsyncPostInterface callback) {
		mContext = context.getApplicationContext();
		mPostType = postType;
		mCallback = callback;
	}

	// Takes the email and the password
	@Override
	protected Boolean doInBackground(String... credentials) {
		HashMap<String, String> dataPairs = new HashMap<String, String>();
		dataPairs.put("email", credentials[0]);
		dataPairs.put("password", credentials[1]);
		String path = mPostType == TTYLConfig.SIGNUP_POST ? "/signup" : "/login";
		String answer = EventRecord.post(TTYLConfig.siteURL() + path, dataPairs);
		if (answer == null) {
			return false;
		}
		try {
			String userId = new JSONObject(answer).getString("user_id");
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putString("user_id", userId).commit();
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mCallback.returnStatus(result);
	}
}
