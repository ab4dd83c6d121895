/*
 * Builds a GET URL from a base address plus query pairs, fetches it on an AsyncTask and hands the
 * status code and body to a VASTNetworkInterface on the main thread. The query is encoded on the
 * caller's thread before the task starts, while the headers are applied inside the task.
 * doInBackground returns a two-slot array, status then body, which onPostExecute unpacks. An
 * IOException anywhere in the request becomes the pair -1 and null.
 */
package com.selvanex.hypernetwork.ads.internal.vast.network.request;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.selvanex.hypernetwork.ads.internal.util.Constants;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Sends GET requests for the VAST classes: the request runs off the main thread and the answer
 * comes back on it.
 */
public class VASTNetwork {

    /**
     * Appends query's pairs to url, sends headers' pairs as request headers, and reports the status
     * code, the body and whether the status was 2xx; a request that gets no answer reports -1.
     */
    public void sendGET(Context context, String url, final JSONObject query, final JSONObject headers,
                        final VASTNetworkInterface listener) {
        // Uri.Builder percent-encodes each appended value, so callers pass raw text. optString
        // turns a non-string value into its text, so the number 5 is sent as "5".
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        Iterator<String> keys = query.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.appendQueryParameter(key, query.optString(key));
        }

        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
                    connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
                    connection.setReadTimeout(Constants.SOCKET_TIMEOUT);
                    Iterator<String> names = headers.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        connection.setRequestProperty(name, headers.optString(name));
                    }
                    int status = connection.getResponseCode();
                    // HttpURLConnection throws from getInputStream for status 400 and above, so
                    // the error stream is read for those codes instead. The error stream can be
                    // null when no body was sent, and then the body stays empty.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            body.write(buffer, 0, read);
                        }
                        in.close();
                    }
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    return new Object[]{status, body.toString("UTF-8")};
                } catch (IOException e) {
                    HADLog.d("VAST request failed: " + e.getMessage());
                    // -1 lies outside 200 to 299, so the listener gets success false and a null
                    // body.
                    return new Object[]{-1, null};
                } finally {
                    // Runs on both the return and the failure path, so each connection is closed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Object[] result) {
                int status = (Integer) result[0];
                // Only 2xx counts as success, so a 404 reaches the listener as 404, its error body
                // and false.
                listener.response(status, (String) result[1], status >= 200 && status < 300);
            }
        }.execute();
    }
}
