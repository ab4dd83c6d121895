/*
 * Callback with two argument-free events: a dismiss click and a URL click.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial.html;

public interface OnUrlClickListener {
    void onDismissClick();

    void onUrlClick();
}
