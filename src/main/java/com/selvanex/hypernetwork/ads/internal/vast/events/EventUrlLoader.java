/*
 * Sends one tracking request for a named event on a background thread, following HTTP redirects by
 * hand, and logs the event as sent when the final status is 200. The caller passes the target URL
 * as the first execute argument. doInBackground returns the last status, or -1, and onPostExecute
 * passes it to logSendResult on the main thread.
 */
package com.selvanex.hypernetwork.ads.internal.vast.events;

import android.content.Context;
import android.os.AsyncTask;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.vast.utils.VASTUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class EventUrlLoader extends AsyncTask<String, Void, Integer> {

    String eventName;
    /**
     * Set from the first parameter before any network work, so the success log shows the URL first
     * requested, not a redirect target.
     */
    String resolvedUrl;
    String userAgent;

    private final Context context;

    public EventUrlLoader(Context context, String eventName) {
        this.context = context;
        this.eventName = eventName;
        // Computed once, on the constructing thread, and sent with every hop of the redirect
        // chain.
        userAgent = VASTUtils.getUserAgent(context);
    }

    @Override
    protected Integer doInBackground(String... params) {
        URL url;

        try {
            url = new URL(params[0]);
            resolvedUrl = url.toString();
        }
        catch (MalformedURLException e) {
            return -1;
        }

        HttpURLConnection httpURLConnection = null;

        // Stays -1 until a response arrives, so failing to open the first connection reports -1.
        int resultCode = -1;

        try {
            String visitedUrl = url.toString();
            Set<String> visitedUrls = new HashSet<String>();
            visitedUrls.add(visitedUrl);

            // Redirects are followed by hand so that a repeated location ends the loop
            boolean redirect = true;
            while (redirect) {
                try {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                }
                catch (IOException e) {
                    return resultCode;
                }

                try {
                    httpURLConnection.setRequestProperty("User-Agent", userAgent);
                    httpURLConnection.setInstanceFollowRedirects(false);
                    resultCode = httpURLConnection.getResponseCode();

                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        return resultCode;
                    }

                    // If this header is missing, new URL(null) below throws MalformedURLException,
                    // which is an IOException, so the loop ends and returns the current status.
                    String location = httpURLConnection.getHeaderField("location");

                    httpURLConnection.disconnect();

                    // Set.add returns false for a location already seen. For example, if A
                    // redirects to B and B back to A, the loop stops before requesting A a second
                    // time.
                    if (!visitedUrls.add(location)) {
                        HADLog.d("URL redirect cycle detected");
                        return resultCode;
                    }

                    url = new URL(location);
                }
                catch (IOException e) {
                    return resultCode;
                }

                // Only 301, 302, 303 and 307 keep the loop going. Any other status, such as 404
                // with a parseable location, is returned as is.
                if (resultCode != HttpURLConnection.HTTP_MOVED_TEMP && resultCode != HttpURLConnection.HTTP_MOVED_PERM
                        && resultCode != 307 && resultCode != HttpURLConnection.HTTP_SEE_OTHER) {
                    return resultCode;
                }
            }
        }
        finally {
            // Runs on every return after a connection was opened, including the early returns
            // inside the loop.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        logSendResult(result);
    }

    protected void logSendResult(Integer httpStatusCode) {
        if (httpStatusCode.intValue() == HttpURLConnection.HTTP_OK) {
            HADLog.i("Event " + eventName + " was successfully sent. (" + resolvedUrl + ")");
        }
    }
}
