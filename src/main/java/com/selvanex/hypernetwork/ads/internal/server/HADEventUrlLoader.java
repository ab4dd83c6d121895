/*
 * Subclass of ImpressionUrlLoader whose post-execution step only reports success. An HTTP 200
 * result logs a fixed event message that does not include the URL, and other statuses log nothing.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.content.Context;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;

import java.net.HttpURLConnection;

public class HADEventUrlLoader extends ImpressionUrlLoader {
    public HADEventUrlLoader(final Context context) {
        super(context);
    }

    @Override
    protected void logImpressionResult(final Integer result) {
        if (result == HttpURLConnection.HTTP_OK) {
            HADLog.i("Event send successful.");
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        this.logImpressionResult(result);
    }
}
