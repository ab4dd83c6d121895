package com.selvanex.hypernetwork.ads.internal.visibilitycheckers;

/**
 * Told the new visibility (View.VISIBLE, INVISIBLE or GONE) of the window an ad view is in.
 */
public interface VisibilityChangedListener {
    /**
     * Called on the main thread, from onWindowVisibilityChanged.
     */
    void visibilityChanged(int visibility);
}
