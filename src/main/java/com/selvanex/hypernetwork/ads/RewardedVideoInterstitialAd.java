package com.selvanex.hypernetwork.ads;

import android.content.Context;

/**
 * Interstitial Video Ad with Rewarded feature.
 * Call {@link #loadAd()} to load the ad
 */
public class RewardedVideoInterstitialAd extends InterstitialAd implements Ad {

    /**
     * Setup the rewarded Interstitial video ad
     */
    public RewardedVideoInterstitialAd(Context context, String placementId, String customerId) {
        super(context, placementId);
        setRewarded(true);
        setCustomerId(customerId);
    }

    /**
     * Overridden only to forward to the superclass.
     */
    @Override
    void setCustomerId(String customerId) {
        super.setCustomerId(customerId);
    }

    @Override
    void setRewarded(boolean rewarded) {
        super.setRewarded(rewarded);
    }
}
