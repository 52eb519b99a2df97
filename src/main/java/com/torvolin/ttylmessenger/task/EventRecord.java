/*
 * Sends form-encoded POST requests. The static post turns a map into a key=value body, writes it
 * to a URL and returns the whole answer body as a string, or null if any exception is thrown. As
 * an AsyncTask, it runs post off the main thread with the pairs given at construction and the
 * first URL passed to execute. AccountPost, which already runs in the background, calls post
 * directly.
 */
package com.torvolin.ttylmessenger.task;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts the pairs it was built with, form-encoded, to the URL it is executed with.
 */
public class EventRecord extends AsyncTask<String, Void, String> {
	private static final String TAG = "EventRecord";

	private final HashMap<String, String> mDataPairs;

	public EventRecord(HashMap<String, String> dataPairs) {
		mDataPairs = dataPairs;
	}

	@Override
	protected String doInBackground(String... url) {
		return post(url[0], mDataPairs);
	}

	/** Posts the pairs form-encoded and returns the answer's body, or null when the post fails. */
	public static String post(String url, Map<String, String> pairs) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> pair : pairs.entrySet()) {
				// The separator goes before every pair but the first, so two pairs give "a=1&b=2".
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body has no token and gives "".
			Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return answer.hasNext() ? answer.next() : "";
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
