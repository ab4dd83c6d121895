/*
 * A Dialog that, when built with a theme and an Activity context, records the activity's requested
 * screen orientation and sets it again when the dialog's window is detached, if it has changed in
 * the meantime.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;

public class InterstitialDialog extends Dialog {

    private Activity activity;
    private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * No Activity is kept here, so no orientation is recorded and detaching changes nothing.
     */
    public InterstitialDialog(Context context) {
        super(context);
    }

    public InterstitialDialog(Context context, int theme) {
        super(context, theme);
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            this.activity = activity;
            originalOrientation = getOrientation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any requested orientation is restored, landscape (0) included; unspecified (-1) is not.
        if (originalOrientation >= 0 && originalOrientation != getOrientation()) {
            setOrientation(originalOrientation);
        }
    }

    /**
     * A negative requested orientation, such as unspecified, is reported as
     * SCREEN_ORIENTATION_SENSOR, so the stored value is -1 only when no Activity is known.
     */
    public int getOrientation() {
        if (activity == null) {
            HADLog.d("Cannot get orientation with non-activity context");
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            if (activity.getRequestedOrientation() >= 0)
                return activity.getRequestedOrientation();
            else
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
    }

    public void setOrientation(int orientation) {
        if (activity == null) {
            HADLog.d("Cannot set orientation with non-activity context");
        } else {
            activity.setRequestedOrientation(orientation);
        }
    }
}
