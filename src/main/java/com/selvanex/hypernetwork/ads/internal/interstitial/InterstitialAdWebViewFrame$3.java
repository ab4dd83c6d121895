package com.selvanex.hypernetwork.ads.internal.interstitial;

/**
 * A runnable that reports a click on the frame's ad to its listener. It uses package-private
 * fields.
 */
class InterstitialAdWebViewFrame$3 implements Runnable {
    InterstitialAdWebViewFrame this$0;

    InterstitialAdWebViewFrame$3(InterstitialAdWebViewFrame this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // Throws if the listener is null, because there is no null check here.
        this.this$0.listener.onAdClicked(this.this$0.ad);
    }
}
