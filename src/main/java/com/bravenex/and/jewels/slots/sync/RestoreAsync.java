/*
 * Checks connectivity when built, then in the background GETs this device's record from the
 * address RecordAsync writes to and parses it as JSON; onPostExecute then applies the credits on
 * the main thread.
 */
package com.bravenex.and.jewels.slots.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.bravenex.and.jewels.slots.R;
import com.bravenex.and.jewels.slots.utils.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the sync server for this device's record and, where there is one, restores its credits and
 * shows them. Offline, or for a device the server doesn't know, nothing changes.
 */
public class RestoreAsync extends AsyncTask<Void, Void, JSONObject> {
	private final Activity activity;
	private final String url;
	private final boolean online;

	public RestoreAsync(Activity activity) {
		this.activity = activity;
		this.url = RecordAsync.recordUrl(activity);
		// Connectivity is checked once, when the task is built, so going online later doesn't
		// change this run.
		this.online = NetworkManager.isConnected(activity);
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		if (!online) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status but 200, such as a not-found for a device the server doesn't know, ends
			// with no record.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			// The whole body is read in 1 KB chunks before parsing, so the parser always sees the
			// full text.
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			// Read and parse failures alike end with no record, leaving the credits unchanged.
			Log.i("slotslog", "no record restored: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(JSONObject record) {
		// A record without a credits key leaves the credits as they were.
		if (record != null && record.has("credits")) {
			// The server's credits replace the local figure outright, and a value optInt can't
			// read as a number becomes 0.
			Session.setCredits(record.optInt("credits"));
			((TextView) activity.findViewById(R.id.txt_credits)).setText("" + Session.getCredits());
		}
	}
}
