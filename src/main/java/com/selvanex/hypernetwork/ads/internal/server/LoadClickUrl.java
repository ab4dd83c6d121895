/*
 * Turns a click URL into the address to open, then opens it with an ACTION_VIEW intent on the main
 * thread. The task takes two arguments, the URL and a redirect type. Only the type "direct" makes
 * doInBackground follow 301, 302, 303 and 307 redirects by hand and return the final location; any
 * other type returns the parsed URL unchanged. An unparseable URL is returned raw, and a redirect
 * cycle yields an empty string, which openClickUrl treats as nothing to open.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
 * Resolves a click URL (following redirects for "direct" clicks) and opens it in a browser.
 */
public class LoadClickUrl extends AsyncTask<String, Void, String> {
    private final Context context;
    String userAgent;

    public LoadClickUrl(Context context) {
        this.context = context;
        userAgent = Util.getDefaultUserAgentString(this.context);
    }

    @Override
    protected String doInBackground(String... urls) {
        String urlRaw = urls[0];
        // Both arguments are required; a single-argument execute throws
        // ArrayIndexOutOfBoundsException here.
        String redirectType = urls[1];
        URL url;
        try {
            url = new URL(urlRaw);
        } catch (MalformedURLException e) {
            // A malformed URL is still handed on unchanged (null becomes empty), leaving it to the
            // intent step whether anything can open it.
            return urlRaw == null ? "" : urlRaw;
        }
        String urlString = url.toString();
        // Checking for null first keeps a missing type on the path that returns the URL without
        // requests.
        if (redirectType != null && redirectType.equals("direct")) {
            Set<String> redResources = new HashSet<String>();

            redResources.add(urlString);

            HttpURLConnection urlConnection = null;

            int responseCode = -1;
            try {
                while (true) {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", userAgent);

                    urlConnection.setInstanceFollowRedirects(false);

                    responseCode = urlConnection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        break;
                    }

                    String loc = urlConnection.getHeaderField("location");
                    // urlString always tracks the newest location, so the IOException fallback
                    // returns the furthest point reached.
                    urlString = loc;

                    urlConnection.disconnect();
                    urlConnection = null;

                    if (!redResources.add(loc)) {
                        HADLog.d("URL redirect cycle detected");
                        // An empty result makes openClickUrl return without starting an activity.
                        return "";
                    }

                    url = new URL(url, loc);
                    urlString = url.toString();

                    if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM &&
                            responseCode != 307 && responseCode != HttpURLConnection.HTTP_SEE_OTHER) {
                        // A non-redirect, non-200 status stops the walk; the location that
                        // response carried is still returned.
                        break;
                    }
                }
            } catch (IOException e) {
                // Fall back to the last known URL
                if (urlString == null) {
                    // urlString is null here when the last response had no Location header; an
                    // empty string keeps openClickUrl from opening anything.
                    urlString = "";
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return urlString;
    }

    protected void openClickUrl(String result) {
        // Null or empty results are skipped without logging.
        if (result == null || result.equals("")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
        // NEW_TASK is needed because the stored Context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no installed app opens this url
            return;
        }
        // Reached only when startActivity returned without ActivityNotFoundException.
        HADLog.i("Click just was counted");
    }


    @Override
    protected void onPostExecute(String result) {
        openClickUrl(result);
    }
}
