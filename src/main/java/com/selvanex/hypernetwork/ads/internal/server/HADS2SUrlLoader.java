/*
 * Subclass of ImpressionUrlLoader whose post-execution step logs a fixed S2S event message when
 * the result is HTTP 200 and writes nothing for any other status.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.content.Context;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;

import java.net.HttpURLConnection;

public class HADS2SUrlLoader extends ImpressionUrlLoader {
    public HADS2SUrlLoader(final Context context) {
        super(context);
    }

    @Override
    protected void logImpressionResult(final Integer result) {
        if (result == HttpURLConnection.HTTP_OK) {
            HADLog.i("S2S Event send successful.");
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        this.logImpressionResult(result);
    }
}
