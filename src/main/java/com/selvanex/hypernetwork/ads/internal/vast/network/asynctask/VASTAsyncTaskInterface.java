/*
 * Declares a task that returns an Object and may throw IOException, plus finish and error
 * callbacks.
 */
package com.selvanex.hypernetwork.ads.internal.vast.network.asynctask;

import java.io.IOException;

public interface VASTAsyncTaskInterface {
    Object taskToExecute() throws IOException;
    void onFinish(Object result);
    void onError();
}
