package com.selvanex.hypernetwork.ads.internal.visibilitycheckers;

/**
 * Told once whether an ad view made an impression.
 */
public interface ImpressionTrackerListener {
    void onAdViewImpressed();

    /**
     * At most one of these is called per tracker; checking stops after it.
     */
    void onAdViewImpressedFailed(String reason);
}
