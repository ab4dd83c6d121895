/*
 * Holds one process-wide store that maps string keys to persister entries through a public
 * HashMap. The store is created eagerly when the class loads, and getInstance returns that same
 * object on every call.
 */
package com.selvanex.hypernetwork.ads.internal.vast.network.asynctask;

import java.util.HashMap;

class VASTAsyncTaskPersisterStore {
    // variables ---------------------------------------------------------------------------------------------------------------------
    private static final VASTAsyncTaskPersisterStore instance = new VASTAsyncTaskPersisterStore();
    /**
     * This is a plain HashMap with no synchronization, so callers on different threads must
     * coordinate access. Null keys are allowed.
     */
    public HashMap<String, VASTAsyncTaskPersister> persisterHashMap;
    // GETTERS -----------------------------------------------------------------------------------------------------------------------
    public static VASTAsyncTaskPersisterStore getInstance() {
        return instance;
    }
    // INIT --------------------------------------------------------------------------------------------------------------------------
    private VASTAsyncTaskPersisterStore() {
        this.persisterHashMap = new HashMap<>();
    }
}
