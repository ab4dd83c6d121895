/*
 * A banner view that sizes itself from a "WxH" format string, asks the ad server for one html ad
 * and shows the first returned ad's markup in a web view that fills it. Callers construct it, call
 * setAdListener, then loadAd; the loader callbacks report the result to that listener, which must
 * already be set because they call it directly. Clicks in the web view notify the listener and
 * fire the ad's click trackers. destroy removes the web view and clears the request, response and
 * ad references.
 */
package com.selvanex.hypernetwork.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.selvanex.hypernetwork.ads.internal.interstitial.html.BaseWebView;
import com.selvanex.hypernetwork.ads.internal.interstitial.html.OnUrlClickListener;
import com.selvanex.hypernetwork.ads.internal.server.AdLoader;
import com.selvanex.hypernetwork.ads.internal.server.AdRequest;
import com.selvanex.hypernetwork.ads.internal.server.HadLoaderListener;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.Util;

/**
 * Banner ad view that loads an HTML ad and displays it inside the app layout
 */
public class BannerAd extends RelativeLayout implements Ad {

  private boolean loadInProgress;
  private AdRequest request;
  private AdListener listener;
  private Context context;
  private HadResponse response;
  private HadResponse.Ad ad;
  private BaseWebView webView;
  private boolean loaded;
  private String bannerFormat;
  private String placementId;

  /**
   * @param context Context
   * @param placementId placement_id retrieved from backend
   * @param bannerFormat The parameter bannerFormat will accept the dimension as a string eg
   * "300x250"
   */
  public BannerAd(final Context context, String placementId, String bannerFormat) {
    super(context);

    // An empty or null placement id fails at construction, before any layout or ad id work.
    if (placementId == null || placementId.length() == 0) {
      HADLog.e("Publisher Id cannot be null or empty");
      throw new IllegalArgumentException("User Id cannot be null or empty");
    }
    Util.prepareAndroidAdId(context);
    this.context = context;

    this.placementId = placementId;
    this.bannerFormat = bannerFormat;

    // WRAP_CONTENT stays in effect when the format has no "x" or a part is not an integer. For
    // "300x250" at density 2.0 the view becomes 600 by 500 px.
    int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
    int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
    if (this.bannerFormat.contains("x")) {
      String[] dim = this.bannerFormat.split("x");
      // If the width parses but the height does not, the converted width is kept and the height
      // stays WRAP_CONTENT.
      try {
        width = dpToPx(Integer.parseInt(dim[0]));
        height = dpToPx(Integer.parseInt(dim[1]));
      } catch (NumberFormatException e) {
      }
    }
    RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(width, height);
    this.setLayoutParams(wvParams);
    this.setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * Adding 0.5 before the int cast rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5 +
   * 0.5, which is 38.
   */
  private int dpToPx(int dp) {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    return (int) ((dp * displayMetrics.density) + 0.5F);
  }

  /**
   * Only called from onLoad once ad is set and its markup is non-null, since the markup is read
   * here.
   */
  private void buildWebView() {
    webView = new BaseWebView(this.context);
    webView.enableJavascriptCaching();
    webView.enablePlugins(true);
    webView.loadDataWithBaseURL(null, ad.getMarkup(), "text/html", "UTF-8", null);

    RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    webView.setLayoutParams(wvParams);
    webView.setOnUrlClickListener(new OnUrlClickListener() {
      @Override
      public void onUrlClick() {
        // The listener is optional for clicks; click trackers are sent either way.
        if (listener != null) {
          listener.onAdClicked(BannerAd.this);
        }
        Util.sendClicktrackers(context, ad.clicktrackers);
      }

      @Override
      public void onDismissClick() {

      }
    });
    this.addView(webView);
  }

  /**
   * Destructs the ad object
   */
  @Override
  public void destroy() {
    this.removeView(webView);
    if (webView != null) {
      webView.destroy();
    }
    this.listener = null;
    // Clearing the request makes the next loadAd build a fresh AdRequest instead of reinitializing
    // the old one.
    this.request = null;
    this.response = null;
    this.ad = null;
    this.webView = null;
    System.gc();
  }

  /**
   * @return the placement id of the ad
   */
  @Override
  public String getPlacementId() {
    return placementId;
  }

  /**
   * Requests an ad from the server and builds the banner view once it is loaded.
   */
  @Override
  public void loadAd() {
    // The flag is cleared in both loader callbacks, so this only rejects a call made while a
    // request is still pending.
    if (loadInProgress) {
      throw new IllegalStateException("loadAd() cannot be called more than once");
    }

    loadInProgress = true;
    if (this.request == null) {
      this.request = new AdRequest(context, placementId);
    } else {
      this.request.init(context, placementId);
    }
    this.request.setType("html");
    this.request.setBannerFormat(bannerFormat);
    // The AdRequest's string form is what the loader is given.
    new AdLoader(context, this.request.toString()).setOnLoadListener(new HadLoaderListener() {
      @Override
      public void onError(AdError error) {
        loadInProgress = false;
        listener.onError(BannerAd.this, error);
      }

      @Override
      public void onLoad(HadResponse response) {
        loadInProgress = false;
        BannerAd.this.response = response;
        // Only the first ad of the response is used; an empty list is reported as NO_FILL.
        if (response.getAds().isEmpty()) {
          listener.onError(BannerAd.this, AdError.NO_FILL);
        } else {
          ad = response.getAds().get(0);
          // loaded is set before the markup check, so it stays true even when a null markup is
          // reported as NO_FILL.
          loaded = true;
          if (ad.markup == null) {
            listener.onError(BannerAd.this, AdError.NO_FILL);
          } else {
            // The web view is added before onAdLoaded, so the listener sees a populated banner.
            buildWebView();
            listener.onAdLoaded(BannerAd.this);
          }
        }
      }
    });
  }

  /**
   * Sets the listener for this banner's ad events
   *
   * @param listener the listener object
   */
  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }
}
