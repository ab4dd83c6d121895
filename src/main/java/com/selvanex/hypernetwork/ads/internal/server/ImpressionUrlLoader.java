/*
 * Fires one impression URL on a background AsyncTask, sending requests with the default WebView
 * user agent and following 301, 302, 303 and 307 redirects by hand while remembering each location
 * visited. doInBackground returns the last HTTP status seen, or -1 when the URL cannot be parsed.
 * onPostExecute passes that status to logImpressionResult, which logs only a 200 result. The
 * impressionUrl field is written on the worker thread and read on the main thread after the task
 * completes.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.content.Context;
import android.os.AsyncTask;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends an impression request, following redirects manually.
 */
public class ImpressionUrlLoader extends AsyncTask<String, Void, Integer> {
    private final Context context;
    String userAgent;
    String impressionUrl;

    public ImpressionUrlLoader(Context context) {
        this.context = context;
        // Computed once at construction, before the task runs, so every hop of the redirect walk
        // sends the same header.
        userAgent = Util.getDefaultUserAgentString(this.context);
    }

    @Override
    protected Integer doInBackground(String... urls) {
        // Only the first argument is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String impression = urls[0];

        URL url;
        try {
            url = new URL(impression);
            impressionUrl = url.toString();
        } catch (MalformedURLException e) {
            // -1 marks an unparseable URL; it never equals 200, so nothing is logged for it.
            return -1;
        }

        String urlString = url.toString();

        // Holds every URL already requested; seeding it with the start URL lets a redirect back to
        // it end the loop.
        Set<String> redResources = new HashSet<String>();

        redResources.add(urlString);

        HttpURLConnection urlConnection = null;

        int responseCode = -1;
        try {
            while (true) {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", userAgent);
                // Redirects are followed manually so each hop passes through redResources and can
                // be checked for a cycle.
                urlConnection.setInstanceFollowRedirects(false);

                responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    break;
                }

                String loc = urlConnection.getHeaderField("location");

                urlConnection.disconnect();
                urlConnection = null;

                // Set.add returns false for a location already seen, e.g. A redirects to B and B
                // back to A: adding A again fails and the loop stops with the last redirect
                // status.
                if (!redResources.add(loc)) {
                    HADLog.d("URL redirect cycle detected");
                    break;
                }

                url = new URL(url, loc);

                // Any other non-200 status ends the walk and is returned as is; 307 is a literal
                // because HttpURLConnection has no constant for it.
                if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM &&
                    responseCode != 307 && responseCode != HttpURLConnection.HTTP_SEE_OTHER) {
                    break;
                }
            }
        } catch (IOException e) {
            // A network failure returns the status of the last completed response, or -1 if none
            // arrived.
            return responseCode;
        } finally {
            // Still open here only when the loop ended on a 200 or an exception; redirect hops
            // were already disconnected inside the loop.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return responseCode;
    }

    protected void logImpressionResult(Integer result) {
        if (result == HttpURLConnection.HTTP_OK) {
            HADLog.i("Impression successful. (" + impressionUrl + ")");
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        logImpressionResult(result);
    }
}
