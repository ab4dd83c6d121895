package com.selvanex.hypernetwork.ads.internal.vast.ad;

/**
 * Kind of a VAST Ad element; VASTAd parcels it by ordinal, so the order is fixed.
 */
public enum VASTAdType {
  /**
   * Parcelled by ordinal: Invalid 0, InLine 1, Wrapper 2. Add new values only at the end.
   */
  Invalid,
  InLine,
  Wrapper
}
