/*
 * Pairs a task listener with a result object; both public fields start null until a caller assigns
 * them.
 */
package com.selvanex.hypernetwork.ads.internal.vast.network.asynctask;

class VASTAsyncTaskPersister {
    // variables ---------------------------------------------------------------------------------------------------------------------
    public VASTAsyncTaskInterface listener;
    /**
     * Stays null until a caller stores a value.
     */
    public Object                 result;
    // INIT --------------------------------------------------------------------------------------------------------------------------
    public VASTAsyncTaskPersister() {
        this.listener = null;
        this.result = null;
    }
}
