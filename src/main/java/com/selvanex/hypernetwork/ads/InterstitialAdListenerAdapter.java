/*
 * No-op implementation of every InterstitialAdListener method, so a subclass overrides only the
 * callbacks it needs.
 */
package com.selvanex.hypernetwork.ads;

public class InterstitialAdListenerAdapter implements InterstitialAdListener {

  public void onAdClicked(Ad ad) {

  }

  public void onAdLoaded(Ad ad) {

  }

  public void onError(Ad ad, AdError error) {

  }

  public void onInterstitialDismissed(Ad ad) {

  }

  public void onInterstitialDisplayed(Ad ad) {

  }

  public void onVideoCompleted(Ad ad) {

  }
}
