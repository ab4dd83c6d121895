package com.selvanex.hypernetwork.ads;

/**
 * Implement this interface to listen for ad events.
 */
public interface AdListener {
  /**
   * Called when an ad is loaded and ready to be displayed. No assets have been preloaded and views
   * have not been created.
   *
   * @param ad Ad instance that has been loaded.
   */
  void onAdLoaded(Ad ad);

  /**
   * This can be due to a variety of reasons, such as network issues, server issues, or any other
   * loading problem.
   *
   * @param ad Ad instance that has been loaded.
   */
  void onError(Ad ad, AdError error);

  /**
   * Called when an ad has been clicked. The default behavior of the ad click is to open the landing
   * page, but it can be default url or deep link.
   *
   * @param ad Ad instance that was clicked.
   */
  void onAdClicked(Ad ad);
}
