package com.selvanex.hypernetwork.ads.internal.vast.ad;

/**
 * Kind of a VAST creative; only Linear creatives are parsed.
 */
public enum VASTCreativeType {
  /**
   * VASTCreative parcels this by ordinal, with -1 for null. Append any new value after Linear.
   */
  Linear
}
