package com.selvanex.hypernetwork.ads.internal.util;

import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Records where the user touched an ad view, so that a click can be told from one made without a
 * touch.
 */
public class ViewActionsTools {
    /**
     * Once set, this never goes back to false for this object.
     */
    private boolean touched;
    private float touchX;
    private float touchY;
    private int viewWidth;
    private int viewHeight;
    private long touchTime;

    /**
     * Keeps the position of a touch down, relative to the ad view, and the view's size then.
     */
    public void recordTouch(MotionEvent event, View adView) {
        // Only a touch down is recorded; moves and ups leave the last record as it was. A null
        // view is ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN && adView != null) {
            int[] location = new int[2];
            adView.getLocationOnScreen(location);
            touched = true;
            // A raw touch at (300, 500) on a view whose screen origin is (100, 400) is stored as
            // (200, 100).
            touchX = event.getRawX() - location[0];
            touchY = event.getRawY() - location[1];
            viewWidth = adView.getWidth();
            viewHeight = adView.getHeight();
            // Event time is counted from system boot, not wall-clock time.
            touchTime = event.getEventTime();
        }
    }

    public boolean isTouched() {
        return touched;
    }

    /**
     * The last touch as strings: x, y, width, height and time.
     */
    public Map<String, String> getTouchData() {
        // Before any touch, these are "0.0" for x and y and "0" for the rest.
        Map<String, String> data = new HashMap<String, String>();
        data.put("x", String.valueOf(touchX));
        data.put("y", String.valueOf(touchY));
        data.put("width", String.valueOf(viewWidth));
        data.put("height", String.valueOf(viewHeight));
        data.put("time", String.valueOf(touchTime));
        return data;
    }
}
