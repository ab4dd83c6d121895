package com.selvanex.hypernetwork.ads;

/**
 * Implement this interface to listen for interstitial ad events.
 */

public interface InterstitialAdListener extends AdListener {

  /**
   * Called when the activity related to the ad is launched.
   *
   * @param ad Ad instance that has been loaded.
   */
  void onInterstitialDisplayed(Ad ad);

  /**
   * Called when the user is about to return to the application after closing the ad.
   *
   * @param ad Ad instance that has been loaded.
   */
  void onInterstitialDismissed(Ad ad);

  /**
   * Called when the video portion of the interstitial has completed playback. This would be an
   * appropriate place to provide rewards to an incentivized ad for instance.
   *
   * @param ad Ad instance that has been loaded.
   */
  void onVideoCompleted(Ad ad);
}
