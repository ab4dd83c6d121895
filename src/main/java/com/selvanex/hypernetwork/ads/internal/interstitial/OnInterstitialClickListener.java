/*
 * Callback that both interstitial frames call directly on each ad click.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial;

interface OnInterstitialClickListener {
    void onClick();
}
