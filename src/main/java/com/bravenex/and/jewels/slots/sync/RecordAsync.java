/*
 * Builds a JSON record from Session at construction, then in the background PUTs it to this
 * device's address on the sync server and logs the HTTP status; RestoreAsync reads from the same
 * address.
 */
package com.bravenex.and.jewels.slots.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.bravenex.and.jewels.slots.utils.Constants;
import com.bravenex.and.jewels.slots.utils.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends this device's record (the player's name, credits and high score) to the sync server.
 */
public class RecordAsync extends AsyncTask<Void, Void, Integer> {
	private final String url;
	private final String record;

	public RecordAsync(Activity activity) {
		url = recordUrl(activity);
		String json;
		try {
			// Session is read here on the constructing thread, so the record holds the values at
			// creation, not when the task runs.
			json = new JSONObject().put("name", Session.getName()).put("credits", Session.getCredits())
					.put("highScore", Session.getHighScore()).toString();
		} catch (JSONException e) {
			// If building the JSON fails, an empty object is sent instead.
			json = "{}";
		}
		record = json;
	}

	/** Where this device's record is kept on the sync server. */
	static String recordUrl(Activity activity) {
		// The device's Android ID keys the record, so each device has one record, and RestoreAsync
		// builds this same URL.
		return Constants.syncServerUrl + "records/"
				+ Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(record.getBytes("UTF-8"));
			out.close();
			// Any status is returned, success or not; only onPostExecute sees it.
			return connection.getResponseCode();
		} catch (IOException e) {
			// Network failures become -1, which the log then shows in place of a status.
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer status) {
		Log.i("slotslog", "record sent to the sync server: " + status);
	}
}
