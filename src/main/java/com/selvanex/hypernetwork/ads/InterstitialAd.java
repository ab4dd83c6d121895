package com.selvanex.hypernetwork.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selvanex.hypernetwork.ads.internal.interstitial.HadNetworkActivity;
import com.selvanex.hypernetwork.ads.internal.server.AdLoader;
import com.selvanex.hypernetwork.ads.internal.server.AdRequest;
import com.selvanex.hypernetwork.ads.internal.server.HadLoaderListener;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.Util;
import com.selvanex.hypernetwork.ads.internal.vast.VASTManager;
import com.selvanex.hypernetwork.ads.internal.vast.VASTManagerInterface;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayerEvent;

import java.util.List;

/**
 * Load interstitial ads from Selvanex network and display them in your activities or fragments.
 * Interstitial ads are full-screen ads that cover the interface of their host app. They’re
 * typically displayed at natural transition points in the flow of an app, such as between activities
 * or during the pause between levels in a game.
 */
public class InterstitialAd implements Parcelable, Ad {
  /**
   * Field order in writeToParcel and the Parcel constructor must stay in step; a change to one
   * needs the same change in the other.
   */
  private HadResponse response;
  private HadResponse.Ad ad;
  private InterstitialAdListener listener;
  private boolean adLoaded;
  private boolean adInLoading;
  private Double viewability;
  private boolean video = false;
  private boolean rewarded = false;
  private VASTAd vastAd;
  private String customerId;
  private InterstitialEventReceiver eventReceiver;
  private String uniqueId;

  // AdRequest, Context and placement Id instances
  private Context context;
  private String placementId;
  private AdRequest request;

  /**
   * Construct, initialize, and load an InterstitialAd prior to displaying it.
   *
   * @param context     The {@link Context} used to load the interstitial.
   * @param placementId The placement id for which to load an interstitial ad.
   */
  public InterstitialAd(Context context, String placementId) {
    if (placementId == null || placementId.length() == 0) {
      Log.e("SelvaNexLog", "PLACEMENT cannot be null or empty");
      throw new IllegalArgumentException(
              "User Id cannot be null or empty");
    }

    uniqueId = Util.generateUniqueId();
    eventReceiver = new InterstitialEventReceiver();
    // Events from the ad activity come back as local broadcasts keyed by uniqueId; the receiver
    // stays registered until destroy.
    LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver,
            new IntentFilter(Util.generateReceiverAction(uniqueId)));
    this.context = context;
    this.placementId = placementId;
    Util.prepareAndroidAdId(context);

  }

  //region Parcelable

  protected InterstitialAd(Parcel in) {
    // A parcelled copy has no context, listener, request or event receiver; calling loadAd, show
    // or destroy on it would use a null context.
    this.placementId = in.readString();
    this.adInLoading = in.readByte() != 0;
    this.video = in.readByte() != 0;
    this.response = in.readParcelable(HadResponse.class.getClassLoader());
    this.ad = in.readParcelable(HadResponse.Ad.class.getClassLoader());
    this.adLoaded = in.readByte() != 0;
    this.vastAd = in.readParcelable(VASTAd.class.getClassLoader());
    this.rewarded = in.readByte() != 0;
    this.customerId = in.readString();
    this.viewability = (Double) in.readValue(Double.class.getClassLoader());
    this.uniqueId = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.placementId);
    dest.writeByte(this.adInLoading ? (byte) 1 : (byte) 0);
    dest.writeByte(this.video ? (byte) 1 : (byte) 0);
    dest.writeParcelable(this.response, flags);
    dest.writeParcelable(this.ad, flags);
    dest.writeByte(this.adLoaded ? (byte) 1 : (byte) 0);
    dest.writeParcelable(this.vastAd, flags);
    dest.writeByte(this.rewarded ? (byte) 1 : (byte) 0);
    dest.writeString(this.customerId);
    dest.writeValue(this.viewability);
    dest.writeString(this.uniqueId);
  }

  public static final Creator<InterstitialAd> CREATOR = new Creator<InterstitialAd>() {
    @Override
    public InterstitialAd createFromParcel(Parcel source) {
      return new InterstitialAd(source);
    }

    @Override
    public InterstitialAd[] newArray(int size) {
      return new InterstitialAd[size];
    }
  };

  //endregion

  /**
   * Returns a unique identifier (UUID)
   *
   * @return A {@link String} representing the unique id
   */
  public String getAdInterstitialUniqueId() {
    return uniqueId;
  }

  /**
   * Destructs the ad object
   */
  @Override
  public void destroy() {
    // destroy must be called to unregister the receiver, otherwise the LocalBroadcastManager keeps
    // this object alive.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
    this.placementId = null;
    this.listener = null;
    this.ad = null;
    this.response = null;
    this.vastAd = null;
    this.request = null;
    System.gc();
  }

  /**
   * Retrieve InterstitialAd's listener
   *
   * @return the associated listener
   */
  public InterstitialAdListener getAdListener() {
    return this.listener;
  }

  /**
   * Returns the customer id associated with this interstitial ad.
   *
   * @return A {@link String} representing the customer id.
   */
  public String getCustomerId() {
    return this.customerId;
  }

  /**
   * Returns the placement id associated with this interstitial ad.
   *
   * @return A {@link String} representing the placement id.
   */
  @Override
  public String getPlacementId() {
    return this.placementId;
  }

  /**
   * @return viewability value taken from the ad response settings
   */
  public Double getViewability() {
    return this.viewability;
  }

  /**
   * Indicates whether the ad is currently in loading state.
   *
   * @return A {@code boolean} indicating whether the ad is currently in loading state.
   */
  public boolean isAdInLoading() {
    return this.adInLoading;
  }

  /**
   * Indicates whether the ad is currently loaded or not.
   *
   * @return A {@code boolean} indicating whether the ad is currently loaded or not.
   */
  public boolean isAdLoaded() {
    return this.adLoaded;
  }

  /**
   * Requests an ad from the server; VAST ads are parsed before the listener is notified.
   */
  @Override
  public void loadAd() {
    if (adInLoading) {
      throw new IllegalStateException(
              "loadAd() cannot be called more than once");
    }

    adInLoading = true;

    if (this.request == null) {
      this.request = new AdRequest(context, placementId);
    } else {
      this.request.init(context, placementId);
    }
    // video takes priority over rewarded when both flags are set.
    if (video) {
      this.request.setType("video");
    } else if (rewarded) {
      this.request.setType("rewarded_video");
    } else {
      // Request native, html or interstitial ads
      this.request.setType("native|html|interstitial");
    }
    new AdLoader(context, this.request.toString()).setOnLoadListener(new HadLoaderListener() {
      @Override
      public void onError(AdError error) {
        adInLoading = false;
        // The listener is used without a null check here and in onLoad; it must be set before
        // loadAd.
        listener.onError(InterstitialAd.this, error);
      }

      @Override
      public void onLoad(HadResponse response) {
        adInLoading = false;
        InterstitialAd.this.response = response;
        if (response.getAds().isEmpty()) {
          listener.onError(InterstitialAd.this, AdError.NO_FILL);
        } else {
          ad = response.getAds().get(0);
          // adLoaded is true before VAST parsing finishes; show still refuses until vastAd is set.
          adLoaded = true;
          if (response.settings != null) {
            setViewability(response.settings.viewability);
          }
          HADLog.d("hadAd.vast=" + ad.vast);
          // Non-VAST ads report loaded at once; VAST ads report only after parsing, through
          // didAdParseAndLoad.
          if ((ad.vast == null) || (ad.vast.isEmpty())) {
            listener.onAdLoaded(InterstitialAd.this);
          } else {
            startVastPlayback();
          }
        }
      }
    });

  }

  /**
   * Set a boolean value to designate the ad loading state
   *
   * @param adInLoading is a boolean representing the loading state
   */
  public void setAdInLoading(boolean adInLoading) {
    this.adInLoading = adInLoading;
  }

  /**
   * Assign a listener to the InterstitialAd class
   *
   * @param listener is the interface you need to implement when you use the InterstitialAd class
   */
  public void setAdListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  /**
   * Set a boolean value to designate whether the ad is loaded
   *
   * @param adLoaded is a boolean value representing the loading completion
   */
  public void setAdLoaded(boolean adLoaded) {
    this.adLoaded = adLoaded;
  }

  /**
   * Assign an AdRequest instance to the InterstitialAd class
   *
   * @param request is an AdRequest instance with all relative query parameters
   */
  public void setAdRequest(AdRequest request) {
    this.request = request;
  }

  void setCustomerId(String customerId) {
    this.customerId = customerId;
  }


  /**
   * Define a viewability value
   *
   * @param viewability viewability value from the ad response settings
   */
  public void setViewability(Double viewability) {
    this.viewability = viewability;
  }

  /**
   * Subroutine to display the full screen ad
   *
   * @return a {@code boolean} whether the displaying routine was successful
   */
  public boolean show() {
    boolean adShown = true;

    // An ad with VAST content needs its parsed VASTAd; HTML and native ads are shown without one.
    if (!adLoaded || ad == null
            || (ad.vast != null && !ad.vast.isEmpty() && getVastAd() == null)
            || response == null) {
      HADLog.e("InterstitialAd is not loaded yet");
      adShown = false;
    } else {
      Intent intent = new Intent(this.context, HadNetworkActivity.class);
      // The ad itself is sent as a Parcelable; the activity receives a copy, not this instance.
      intent.putExtra("ad", this);
      intent.putExtra("hadResponse", response);
      intent.putExtra("vastAd", getVastAd());
      context.startActivity(intent);
    }
    return adShown;
  }

  private void startVastPlayback() {
    if (ad.vast != null) {
      // Assumes response.settings is non-null; onLoad checks settings only before setting
      // viewability.
      response.settings.setSkip(false);
      VASTManager vmanager =
              new VASTManager(this.context, new VASTManagerInterface() {
                @Override
                public void didClickOnClose() {
                  HADLog.d("didClickOnClose");
                }

                @Override
                public void didClickOnPlayer() {
                  HADLog.d("didClickOnPlayer");
                }

                @Override
                public void didDoubleClickOnPlayer() {
                  HADLog.d("didDoubleClickOnPlayer");
                }

                @Override
                public void didCreativePrepared() {
                  HADLog.d("didCreativePrepared");
                }

                @Override
                public void didEndAd() {
                  HADLog.d("didEndAd");
                }

                @Override
                public void didEndAllAds() {
                  HADLog.d("didEndAllAds");
                }

                @Override
                public void didEndOfCreative() {
                  HADLog.d("didEndOfCreative");
                }

                @Override
                public void didGoToURL(String url, List<String> clickTrackingURLs) {
                  HADLog.d("didGoToURL");
                }

                @Override
                public void didHaveErrorForCreative() {
                  HADLog.d("didHaveErrorForCreative");
                  listener.onError(InterstitialAd.this,
                          AdError.NO_FILL);
                  InterstitialAd.this.adLoaded = false;
                }

                @Override
                public void didNotFindAds() {
                  HADLog.d("didNotFindAds");
                  listener.onError(InterstitialAd.this,
                          AdError.NO_FILL);
                  InterstitialAd.this.adLoaded = false;
                }

                @Override
                public void didReachFirstQuartileOfCreative() {
                  HADLog.d("didReachFirstQuartileOfCreative");
                }

                @Override
                public void didReachMidpointOfCreative() {
                  HADLog.d("didReachMidpointOfCreative");
                }

                @Override
                public void didReachThirdQuartileOfCreative() {
                  HADLog.d("didReachThirdQuartileOfCreative");
                }

                @Override
                public void didStartAd() {
                  HADLog.d("didStartAd");
                }

                @Override
                public void didStartCreative() {
                  HADLog.d("didStartCreative");
                }

                @Override
                public void didAdParseAndLoad(VASTAd vastAd) {
                  setVastAd(vastAd);
                  // Only this callback checks for a null listener; the error callbacks above do
                  // not.
                  if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                  }
                }

                @Override
                public void playerEvent(VASTVideoPlayerEvent event) {
                  HADLog.d("didEvent=" + event.name());
                }
              }, true)
              ;
      vmanager.parseVASTURL(context, ad.vast);
    }
  }

  private void setVastAd(VASTAd vastAd) {
    this.vastAd = vastAd;
  }

  private VASTAd getVastAd() {
    return vastAd;
  }

  void setVideo(boolean video) {
    this.video = video;
  }

  void setRewarded(boolean rewarded) {
    this.rewarded = rewarded;
  }

  private class InterstitialEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String event = intent.getStringExtra("event");
      // Actions are expected as "prefix:uniqueId"; only index 1 is compared with this ad's id.
      String[] topics = action.split(":");

      if (topics.length < 2) {
        HADLog.d("InterstitialEventReceiver has wrong action");
      } else {
        if (topics[1].equals(getAdInterstitialUniqueId())) {
          // event.equals throws if the broadcast carries no "event" extra.
          if (event.equals("onError")) {
            AdError error = intent.getParcelableExtra("AdError");
            if (error != null) {
              listener.onError(InterstitialAd.this, error);
            }
          } else if (event.equals("onAdLoaded")) {
            listener.onAdLoaded(InterstitialAd.this);
          } else if (event.equals("onAdClicked")) {
            listener.onAdClicked(InterstitialAd.this);
          } else if (event.equals("onInterstitialDisplayed")) {
            listener.onInterstitialDisplayed(InterstitialAd.this);
          } else if (event.equals("onInterstitialDismissed")) {
            listener.onInterstitialDismissed(InterstitialAd.this);
          } else if (event.equals("onVideoCompleted")) {
            listener.onVideoCompleted(InterstitialAd.this);
          } else if (event.equals("onRewardedVideoCompleted")) {
            HADReward reward = intent.getParcelableExtra("HADReward");
            // A listener that is not a RewardedInterstitialAdListener fails the cast, and the
            // exception is swallowed, so the reward is dropped silently.
            try {
              if (reward != null) {
                ((RewardedInterstitialAdListener)
                        listener).onRewardedVideoCompleted(InterstitialAd.this, reward);
              }
            } catch (Exception e) {

            }
          }
        }
      }
    }

  }
}
