package com.selvanex.hypernetwork.ads.internal.vast.ad;

/**
 * Pricing of the campaign an ad belongs to; VASTAd parcels it by ordinal.
 */
public enum VASTCampaignType {
  /**
   * Parcelled by ordinal, so any new value goes after CPM.
   */
  CPM
}
