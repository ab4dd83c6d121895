/*
 * Callback for the result code and Bundle that the receiver forwards.
 */
package com.selvanex.hypernetwork.ads.internal.vast.network.asynctask;

import android.os.Bundle;

interface VASTAsyncTaskReceiverInterface {
    void onReceiveResult(final int resultCode, final Bundle resultData);
}
