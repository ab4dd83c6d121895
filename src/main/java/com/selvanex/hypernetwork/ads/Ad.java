package com.selvanex.hypernetwork.ads;

/**
 * The Ad Interface should be implemented in any Ad type that strives to be a unifying part of Selvanex
 * network SDK
 */
public interface Ad {
  /**
   * This triggers the ad loading process. The implementation must allow the ad loading methods to be
   * called on any thread with no concerns about multiple threads trying to asynchronously load the
   * ads. This method should only be called once on each Ad instance.
   */
  void loadAd();

  /**
   * This method should release any resources used by the ad, the given ad object will not be used
   * again once its destroyed properly.
   */
  void destroy();

  /**
   * This method provides the placementId identifier associated with the ad
   *
   * @return Returns the placementId identifier associated with the ad.
   */
  String getPlacementId();
}
