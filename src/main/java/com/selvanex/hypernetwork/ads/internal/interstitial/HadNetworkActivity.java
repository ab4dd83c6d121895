/*
 * Full-screen activity that shows an interstitial ad from its intent extras: "ad", "hadResponse"
 * and an optional "vastAd". It relays every ad callback back to the owning InterstitialAd as a
 * local broadcast. After onCreate reads the extras, createAdView picks a frame for the first ad.
 * That is a web view for "html" with markup, else a VAST video when a vastAd was passed, else an
 * image frame when creatives exist. Each broadcast's action is derived from the interstitial's
 * unique id, and the callback name goes in the "event" extra. The back key closes the activity
 * only after the content enables skipping.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvanex.hypernetwork.ads.Ad;
import com.selvanex.hypernetwork.ads.AdError;
import com.selvanex.hypernetwork.ads.HADReward;
import com.selvanex.hypernetwork.ads.InterstitialAd;
import com.selvanex.hypernetwork.ads.RewardedInterstitialAdListener;
import com.selvanex.hypernetwork.ads.internal.mediaview_content.VideoContent;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.Util;
import com.selvanex.hypernetwork.ads.internal.vast.VASTManager;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;

public class HadNetworkActivity extends Activity implements RewardedInterstitialAdListener {

	/**
	 * Lets the anonymous listeners below reach the activity directly.
	 */
	private Activity activity  = this;
	private int      pendingOrientation = -1;
	InterstitialAd interstitialAd;
	HadResponse hadResponse;
	VASTAd vastAd;
	/**
	 * Set by the close timer's onSkipEnabled and never cleared; it gates onBackPressed.
	 */
	private boolean skipEnabled;

	@Override
	public void onRewardedVideoCompleted(Ad ad, HADReward reward) {
		broadcastReward("onRewardedVideoCompleted",reward);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		broadcastEvent("onAdLoaded");
	}

	@Override
	public void onAdClicked(Ad ad) {
		broadcastEvent("onAdClicked");

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		broadcastEvent("onInterstitialDismissed");

	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		broadcastEvent("onInterstitialDisplayed");
	}

	@Override
	public void onError(Ad ad, AdError error) {
		broadcastError(error);

	}

	@Override
	public void onVideoCompleted(Ad ad) {
		broadcastEvent("onVideoCompleted");

	}



	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; with the fullscreen flag it removes the title and status
		// bars.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle bundle = getIntent().getExtras();
		interstitialAd = bundle.getParcelable("ad");

		hadResponse= bundle.getParcelable("hadResponse");
		vastAd= bundle.getParcelable("vastAd");

		if(interstitialAd == null) {
			HADLog.e("Bad interstitialAd param");
			finish();
		} else HADLog.d("interstitialAd UUID="+interstitialAd.getAdInterstitialUniqueId());

		if(hadResponse == null) {
			HADLog.e("Bad hadResponse param");
			finish();
		}

		// A missing vastAd is only logged; it just rules out the video branch in createAdView.
		if(vastAd == null) {
			HADLog.d("Bad vastAd param");
		}


		setContentView(createAdView());
	}





private View createAdView() {
	// Only the first ad in the response is shown.
	final HadResponse.Ad ad = hadResponse.ads.get(0);
	ViewGroup interstitialAdViewFrame = null;
	// Given to the HTML and image frames so that an ad click sends the ad's clicktrackers.
	OnInterstitialClickListener onInterstitialClickListener = new OnInterstitialClickListener() {
		@Override
		public void onClick() {
			Util.sendClicktrackers(activity,ad.clicktrackers);
		}
	};
	// Set when the close button is not yet attached to the window during the countdown
	final boolean[] closeButtonMissing = {false};
	// When a frame calls onTimerCountDown inside its constructor, setContentView has not run yet.
	// findViewById on the activity then returns null for the close button (id 9999), so only the
	// flag is set. Otherwise the button gets a listener that sends the VAST close trackers,
	// broadcasts a dismissal and finishes.
	OnInterstitialCloseTimer closeTimer=new OnInterstitialCloseTimer() {
		@Override
		public void onTimerCountDown() {
			ImageView v = (ImageView) activity.findViewById(9999);
			if(v == null) closeButtonMissing[0] =true;
			else {

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vastAd != null) VASTManager.sendCurrentCreativeTrackersFor(vastAd, "close");
						broadcastEvent("onInterstitialDismissed");
						activity.finish();
					}
				});
			}
		}

		@Override
		public void onSkipEnabled() {
			skipEnabled = true;
		}

		@Override
		public void onSkipDisabled() {

		}

		@Override
		public void closeQuitely() {
			// Closes without broadcasting a dismissal.
			activity.finish();
		}
	};
	// The type is trimmed before matching, so " html" also selects the web view; html without
	// markup falls through to the video or image branches.
	if(ad.getType().trim().equals("html") && ad.getMarkup()!=null) {
		interstitialAdViewFrame = new InterstitialAdWebViewFrame(
				this.activity,
				hadResponse,
				interstitialAd,
				HadNetworkActivity.this,
				onInterstitialClickListener,
				closeTimer);
	} else if(vastAd !=null) {
		// Defaults the close timer to 10 when the server sent none, before the video content
		// receives the response.
		if(hadResponse.settings.close_timer == null) hadResponse.settings.close_timer =10;
		VideoContent videoContent = new VideoContent(this.activity
				,interstitialAd,vastAd
				, true, closeTimer, hadResponse, HadNetworkActivity.this) ;
		interstitialAdViewFrame = videoContent;
		videoContent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		videoContent.setVisibility(View.VISIBLE);

	}
	else if(ad.creatives != null) {
		interstitialAdViewFrame = new InterstitialAdViewFrame(
				this.activity,
				hadResponse,
				interstitialAd,
				HadNetworkActivity.this
				,onInterstitialClickListener,
				closeTimer);
	}
	// Reached when no branch matched: no html markup, no VAST ad and no creatives.
	if(interstitialAdViewFrame == null) {
		broadcastError(AdError.NO_FILL);
		// nothing to show: the activity closes with an empty view
		activity.finish();
		return new RelativeLayout(this.activity);
	}
	// Fallback when the countdown fired before the view was attached. The listener goes on the
	// frame's own id-9999 view, and unlike the timer path it sends no VAST close trackers.
	if(closeButtonMissing[0]) {
		((ImageView) interstitialAdViewFrame.findViewById(9999)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				broadcastEvent("onInterstitialDismissed");
				activity.finish();
			}
		});
	}


	return interstitialAdViewFrame;
}

	/**
	 * Each broadcast helper dereferences interstitialAd, whose unique id builds the action the
	 * owning ad's receiver listens on.
	 */
	private void broadcastError(AdError error){
		String broadcastReceiverAction = Util.generateReceiverAction(interstitialAd.getAdInterstitialUniqueId());
		Intent intent = new Intent();
		intent.setAction(broadcastReceiverAction);
		intent.putExtra("event","onError");
		intent.putExtra("AdError",error);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
	private void broadcastEvent(String event){
		String broadcastReceiverAction = Util.generateReceiverAction(interstitialAd.getAdInterstitialUniqueId());
		Intent intent = new Intent();
		intent.setAction(broadcastReceiverAction);
		intent.putExtra("event",event);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
	private void broadcastReward(String event,HADReward reward){
		String broadcastReceiverAction = Util.generateReceiverAction(interstitialAd.getAdInterstitialUniqueId());
		Intent intent = new Intent();
		intent.setAction(broadcastReceiverAction);
		intent.putExtra("event",event);
		intent.putExtra("HADReward",reward);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}


	@Override
	public void onBackPressed() {
		// Until skipping is enabled, back presses are swallowed, so the ad cannot be left early
		// with the back key.
		if(skipEnabled) {
			broadcastEvent("onInterstitialDismissed");
			finish();
		}

	}
}
