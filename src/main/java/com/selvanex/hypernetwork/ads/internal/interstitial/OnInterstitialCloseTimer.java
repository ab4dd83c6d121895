/*
 * Close-control callbacks; the frames shown call only onTimerCountDown, when closing becomes
 * allowed.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial;

public interface OnInterstitialCloseTimer {
    void onTimerCountDown();
    void closeQuitely();
    void onSkipEnabled();
    void onSkipDisabled();
}
