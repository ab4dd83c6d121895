// Stand-in for deltaDNA's analytics SDK (not served): it is started and stopped, and while started
// it records the events it is given, in memory, instead of sending them to deltaDNA.
package com.deltadna.android.sdk;

import java.util.ArrayList;
import java.util.List;

public class DDNA {
    private static final DDNA INSTANCE = new DDNA();
    private final List<Event> recorded = new ArrayList<>();
    private boolean started;

    public static DDNA instance() {
        return INSTANCE;
    }

    public synchronized DDNA startSdk() {
        started = true;
        return this;
    }

    public synchronized DDNA stopSdk() {
        started = false;
        return this;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void recordEvent(Event event) {
        if (started) {
            recorded.add(event);
        }
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<Event> getRecordedEvents() {
        return new ArrayList<>(recorded);
    }
}
