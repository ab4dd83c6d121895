package com.selvanex.hypernetwork.ads.internal.visibilitycheckers;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.selvanex.hypernetwork.ads.internal.SystemCheckers;

/**
 * Watches an ad view from the main thread and reports an impression once the view has stood
 * visible on a lit screen for the viewability time without a break. Visible means at least half of
 * the view's area on screen, or all of it when fullyVisible is set. A view that leaves its window
 * fails the impression.
 */
public class ImpressionTracker {
    private static final int CHECK_INTERVAL_MS = 100;

    private final Context context;
    private final View view;
    private final int viewabilityMs;
    private final ImpressionTrackerListener listener;
    private final boolean fullyVisible;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 while not visible; otherwise the uptime at which the current unbroken visible stretch
     * began.
     */
    private long visibleSince = -1;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Leaving the window ends tracking for good, even if the view is attached again later.
            if (view.getWindowToken() == null) {
                listener.onAdViewImpressedFailed("The view is not attached to a window");
                return;
            }
            if (!isVisible()) {
                // Any failed check restarts the count, so the time must be unbroken.
                visibleSince = -1;
            } else if (visibleSince < 0) {
                visibleSince = SystemClock.uptimeMillis();
            }
            // Example: with viewabilityMs 1000 and 100 ms between checks, about ten more visible
            // checks follow the first before the impression.
            if (visibleSince >= 0 && SystemClock.uptimeMillis() - visibleSince >= viewabilityMs) {
                listener.onAdViewImpressed();
                return;
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public ImpressionTracker(Context context, View view, int viewabilityMs, ImpressionTrackerListener listener,
                             boolean fullyVisible) {
        this.context = context;
        this.view = view;
        this.viewabilityMs = viewabilityMs;
        this.listener = listener;
        this.fullyVisible = fullyVisible;
        handler.post(check);
    }

    private boolean isVisible() {
        Rect visible = new Rect();
        if (!SystemCheckers.isScreenTurnedOn(context) || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        long shown = (long) visible.width() * visible.height();
        // Longs keep width times height from overflowing. Example: a 200x100 view with 200x50
        // shown gives 10000 * 2 >= 20000 and counts as half visible.
        return area > 0 && (fullyVisible ? shown >= area : shown * 2 >= area);
    }
}
