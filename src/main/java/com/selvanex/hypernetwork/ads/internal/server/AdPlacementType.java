package com.selvanex.hypernetwork.ads.internal.server;

/**
 * The kind of placement an ad adapter serves.
 */
public enum AdPlacementType {
    /**
     * No value stands for an unknown or unset placement kind.
     */
    BANNER, INTERSTITIAL, NATIVE
}
