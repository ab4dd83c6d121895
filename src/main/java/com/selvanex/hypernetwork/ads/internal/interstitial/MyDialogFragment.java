/*
 * A DialogFragment with no title bar in the platform light theme that shows the view held in
 * contentView. When the fragment is created it records the host activity's requested orientation,
 * and after it detaches it sets that orientation again if the activity's requested orientation has
 * changed.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;

public class MyDialogFragment extends DialogFragment {

    private Activity activity;
    private View contentView;
    private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and its orientation are read in onCreate, when the fragment is already
        // attached, so the recorded value is the one in force before the dialog is shown.
        activity = getActivity();
        originalOrientation = getOrientation();
        int style = DialogFragment.STYLE_NO_TITLE;
        // No title bar, using the platform light theme.
        int theme = android.R.style.Theme_Light;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the stored contentView instead of inflating a layout.
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any requested orientation is restored, landscape (0) included; unspecified (-1) is left
        // unchanged.
        if (originalOrientation >= 0 && originalOrientation != getOrientation()) {
            setOrientation(originalOrientation);
        }
    }

    /**
     * A negative requested orientation is reported as SCREEN_ORIENTATION_SENSOR, so -1 is stored
     * only when getActivity() returned null.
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
