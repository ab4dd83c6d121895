/*
 * Interstitial ad that marks itself as a video ad during construction by calling the parent's
 * setVideo(true).
 */
package com.selvanex.hypernetwork.ads;

import android.content.Context;

public class VideoInterstitialAd extends InterstitialAd implements Ad {

    /**
     * Setup the Interstitial video ad
     */
    public VideoInterstitialAd(Context context, String placementId) {
        super(context, placementId);
        setVideo(true);
    }

    @Override
    void setVideo(boolean video) {
        super.setVideo(video);
    }
}
