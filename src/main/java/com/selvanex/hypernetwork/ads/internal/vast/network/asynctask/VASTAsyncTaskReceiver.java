/*
 * Wraps Android's ResultReceiver so that results sent to it are forwarded to a listener the caller
 * can assign. The Handler given to the constructor decides which thread onReceiveResult runs on.
 */
package com.selvanex.hypernetwork.ads.internal.vast.network.asynctask;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Lint's check for a Parcelable CREATOR is suppressed, since this subclass declares none.
 */
@SuppressLint("ParcelCreator")
class VASTAsyncTaskReceiver extends ResultReceiver {
    // variables ---------------------------------------------------------------------------------------------------------------------
    public VASTAsyncTaskReceiverInterface listener;
    // INIT --------------------------------------------------------------------------------------------------------------------------
    public VASTAsyncTaskReceiver(Handler handler) {
        super(handler);
        this.listener = null;
    }
    // EVENTS ------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive while no listener is set are dropped.
        if (this.listener != null) {
            this.listener.onReceiveResult(resultCode, resultData);
        }
    }
}
