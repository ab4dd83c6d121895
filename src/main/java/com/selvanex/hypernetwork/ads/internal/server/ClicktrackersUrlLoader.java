/*
 * Subclass of ImpressionUrlLoader whose post-execution step only logs. A result equal to HTTP 200
 * writes an info line with the inherited impressionUrl, and any other status writes nothing.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.content.Context;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;

import java.net.HttpURLConnection;

public class ClicktrackersUrlLoader extends ImpressionUrlLoader {
    public ClicktrackersUrlLoader(final Context context) {
        super(context);
    }

    @Override
    protected void logImpressionResult(final Integer result) {
        if (result == HttpURLConnection.HTTP_OK) {
            HADLog.i("Clicktracker send successful. (" + this.impressionUrl + ")");
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        this.logImpressionResult(result);
    }
}
