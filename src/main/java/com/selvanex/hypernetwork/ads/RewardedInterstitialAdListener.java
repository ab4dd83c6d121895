package com.selvanex.hypernetwork.ads;

/**
 * The interface EXTENDS {@link com.selvanex.hypernetwork.ads.InterstitialAdListener} and it
 * triggers additional method
 * {@link com.selvanex.hypernetwork.ads.RewardedInterstitialAdListener#onRewardedVideoCompleted}
 */
public interface RewardedInterstitialAdListener extends InterstitialAdListener {

    /**
     * Called when a rewarded video finishes, with the reward to grant.
     */
    void onRewardedVideoCompleted(Ad ad, HADReward reward);
}
