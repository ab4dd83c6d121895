/*
 * Drives one VAST video ad from its markup to playback and reports each stage to a
 * VASTManagerInterface listener. parseVASTURL hands a URL or XML string to VASTParser, which calls
 * back didParseVAST. There an idle attached player starts the ad at once, and with caching allowed
 * the media is prefetched through the proxy cache server before didAdParseAndLoad fires.
 * manageWithAd records the current ad and creative, which playback and tracker pings read later,
 * and player events arriving in SAVideoPlayerEventHandled become VAST tracking requests and
 * listener callbacks.
 */
package com.selvanex.hypernetwork.ads.internal.vast;

import android.content.Context;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTCreative;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTTracking;
import com.selvanex.hypernetwork.ads.internal.vast.events.VASTEvents;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayer;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayerClickInterface;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayerEvent;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayerEventInterface;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.proxy.CacheListener;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.proxy.HttpProxyCacheServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class VASTManager implements VASTParserInterface, VASTVideoPlayerEventInterface {
	private VASTManagerInterface managerListener;
	private VASTVideoPlayer videoPlayer;
	/**
	 * Set only by manageWithAd; playCurrentCreative, the Video_Error branch and the instance
	 * tracker method read these, so they need that call first.
	 */
	private VASTAd currentAd;
	private VASTCreative currentCreative;
	private VASTParser vastParser;
	private HttpProxyCacheServer proxyCacheServer;
	private Context context;
	private Boolean allowCaching;


	/**
	 * Loading-only constructor: with no player, didParseVAST never starts playback, and the proxy
	 * cache server is taken from the context when caching is on.
	 */
	public VASTManager(Context mContext, VASTManagerInterface listener, Boolean allowCaching){
		managerListener = listener;
		context = mContext;
		this.allowCaching = allowCaching;
		vastParser = new VASTParser();
		
	}

	/**
	 * Playback constructor: registers this object for player events, forwards single and double
	 * clicks to the listener, and keeps the proxy cache server that playCurrentCreative reads and
	 * streams through.
	 */
	public VASTManager(VASTVideoPlayer newPlayer, HttpProxyCacheServer mProxyCacheServer, VASTManagerInterface listener){
		videoPlayer = newPlayer;
		managerListener = listener;
		vastParser = new VASTParser();
		if (videoPlayer != null) {
			videoPlayer.setEventListener(this);
			
			videoPlayer.setClickListener(new VASTVideoPlayerClickInterface() {
				@Override
				public void SAVideoPlayerClickHandled() {
					managerListener.didClickOnPlayer();
				}
				
				@Override
				public void SAVideoPlayerDoubleClickHandled() {
					managerListener.didDoubleClickOnPlayer();
				}
			});
		}
		this.proxyCacheServer = mProxyCacheServer;
	}

	/**
	 * Plays from the cached file's path when the proxy already holds the media, otherwise through
	 * the proxy URL together with the original URL; proxyCacheServer and currentCreative must both
	 * be set.
	 */
	private void playCurrentCreative() {
		if (videoPlayer != null){
			videoPlayer.setEventListener(this);
			if (proxyCacheServer.isCached(currentCreative.details.media.playableMediaUrl)){
				HADLog.d("Taking file from disk "+proxyCacheServer.getCacheFile(currentCreative.details.media.playableMediaUrl).exists());
				videoPlayer.playWithDiskURL(proxyCacheServer.getCacheFile(currentCreative.details.media.playableMediaUrl).getAbsolutePath());
			}else {
				HADLog.d("Streaming playableMediaUrl="+currentCreative.details.media.playableMediaUrl);
				String proxyUrl=proxyCacheServer.getProxyUrl(currentCreative.details.media.playableMediaUrl);
				videoPlayer.playWithMediaURL(proxyUrl,proxyCacheServer,currentCreative.details.media.playableMediaUrl);
			}
		}
	}

	/**
	 * Fetches the URL on a new thread and reads the body to the end, discarding it; on failure
	 * didHaveErrorForCreative is called from that background thread.
	 */
	private void pingUrl(final String url) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL obj = new URL(url);
					try (BufferedReader in = new BufferedReader(new InputStreamReader(obj.openStream()))) {
						String inputLine;

						while ((inputLine = in.readLine()) != null);
					}
				} catch (IOException e) {
					e.printStackTrace();
					managerListener.didHaveErrorForCreative();
				}
			}
		});
		thread.start();
	}

	/**
	 * Static form for callers that hold only an ad: pings each tracking URL on its creative whose
	 * event name equals the given one exactly, so two "start" entries send two requests.
	 */
	public static void sendCurrentCreativeTrackersFor(VASTAd currentAd, String event){
		for (int i=0;i<currentAd.creative.events.size();i++){
			VASTTracking tracking = currentAd.creative.events.get(i);
			if (tracking.event.equals(event)){
				VASTEvents.sendEventToURL(tracking.url, event);
			}
		}
	}
	
	/**
	 * Forwards every player event raw through playerEvent, then maps it to the matching VAST
	 * trackers and listener callback.
	 */
	@Override
	public void SAVideoPlayerEventHandled(VASTVideoPlayerEvent eventType) {
		managerListener.playerEvent(eventType);
		switch (eventType) {
			case Video_Prepared:
				if (managerListener != null){
					managerListener.didCreativePrepared();
				}
				break;
			case Video_Start: {
				HADLog.d("didStartPlayer");
				sendCurrentCreativeTrackersFor("start");
				sendCurrentCreativeTrackersFor("creativeView");
				if (managerListener != null)
					managerListener.didStartCreative();
				break;
			}
			case Video_1_4:{
				HADLog.d("didReachFirstQuartile");
				sendCurrentCreativeTrackersFor("firstQuartile");
			
				if (managerListener != null)
					managerListener.didReachFirstQuartileOfCreative();
				break;
			}
			case Video_1_2:{
				HADLog.d("didReachMidpoint");
				sendCurrentCreativeTrackersFor("midpoint");
				if (managerListener != null)
					managerListener.didReachMidpointOfCreative();
				break;
			}
			
			case Video_3_4:{
				HADLog.d("didReachThirdQuartile");
				sendCurrentCreativeTrackersFor("thirdQuartile");
				if (managerListener != null)
					managerListener.didReachThirdQuartileOfCreative();
				break;
			}
			
			case Video_End:{
				HADLog.d("didReachEnd");
				sendCurrentCreativeTrackersFor("complete");
				if (managerListener != null){
					managerListener.didEndOfCreative();
					managerListener.didEndAd();
					managerListener.didEndAllAds();
				}
				break;
			}
			
			// Every Error URL of the current ad is pinged with an empty event name, then the error
			// callback is followed by the same three end callbacks as a normal finish.
			case Video_Error: {
				HADLog.d("didPlayWithError");
				if (currentAd != null) {
					for (String error : currentAd.errors) {
						VASTEvents.sendEventToURL(error, "");
					}
				}
				if (managerListener != null)
					managerListener.didHaveErrorForCreative();

				if (managerListener != null) {
					managerListener.didEndOfCreative();
					managerListener.didEndAd();
					managerListener.didEndAllAds();
				}
				break;
			}
			case clickOnClose:
				if (managerListener != null)
					managerListener.didClickOnClose();
				break;
			case clickOnPlayer:
				if (managerListener != null)
					managerListener.didClickOnPlayer();
				break;

			default: {
				break;
			}
			
		}
	}


	/**
	 * A null ad or creative reports didNotFindAds. Otherwise, an attached idle player starts the
	 * ad, the media URL is then checked, and didAdParseAndLoad fires at once or, with caching,
	 * only once the proxy reports 100 percent.
	 */
	@Override
	public void didParseVAST(VASTAd ad) {
		HADLog.d("didParseVAST");
		if (ad == null || ad.creative == null){
			HADLog.d("didParseVAST ad or its creative is null");
			managerListener.didNotFindAds();
			return;
		}
		if (videoPlayer != null){
			if (!videoPlayer.isPlaying()){
				manageWithAd(ad);
			}
		}

		if (ad.creative.details.media.playableMediaUrl == null || ad.creative.details.media.playableMediaUrl.isEmpty()){
			HADLog.e("playableMediaUrl cannot be null");
			managerListener.didHaveErrorForCreative();
			return;
		}

		// The playback constructor leaves allowCaching null, which does not cache.
		if (Boolean.TRUE.equals(allowCaching)) {
			// A null context fails the load even when a proxy server is already set; otherwise an
			// existing server is kept, or one is obtained from the context.
			if (proxyCacheServer == null && context != null) {
				proxyCacheServer = HttpProxyCacheServer.getInstance(context);
			} else if (context == null) {
				HADLog.e("Context cannot be null");
				managerListener.didHaveErrorForCreative();
				return;
			}

			if (proxyCacheServer.isCached(ad.creative.details.media.playableMediaUrl)) {
				HADLog.d("File from " + ad.creative.details.media.playableMediaUrl + " already cached");
				managerListener.didAdParseAndLoad(ad);
			} else {
				// The listener removes itself at 100 percent, so later progress for the same URL
				// does not report the ad loaded twice.
				proxyCacheServer.registerCacheListener(new CacheListener() {
					@Override
					public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
						if (percentsAvailable == 1) {
							HADLog.d("Start Caching file=" + cacheFile);
						}

						if (percentsAvailable == 100) {
							HADLog.d("Caching file=" + cacheFile + " complete.");
							managerListener.didAdParseAndLoad(ad);
							proxyCacheServer.unregisterCacheListener(this, ad.creative.details.media.playableMediaUrl);
						}
					}
				}, ad.creative.details.media.playableMediaUrl);
				String proxyUrl = proxyCacheServer.getProxyUrl(ad.creative.details.media.playableMediaUrl);
				// Reading the proxy URL pulls the media through the proxy, so the progress
				// callbacks registered above can arrive.
				pingUrl(proxyUrl);
			}
		} else {
			managerListener.didAdParseAndLoad(ad);
		}
		
	}
	
	/**
	 * A null ad or creative reports didNotFindAds and leaves the previous current ad in place;
	 * otherwise the ad is recorded before didStartAd and playback.
	 */
	public void manageWithAd(VASTAd ad){
		if (ad == null) {
			HADLog.d("ad is null");

			if (managerListener != null)
				managerListener.didNotFindAds();

			return;
		}
		
		if (ad.creative == null) {
			HADLog.d("creative is null");

			if (managerListener != null)
				managerListener.didNotFindAds();

			return;
		}
		currentAd = ad;
		currentCreative = ad.creative;
	
		if (managerListener != null)
			managerListener.didStartAd();
		playCurrentCreative();
	}
	
	public void parseVASTURL(Context context, String vastUrlOrXml){
		HADLog.d("vastUrlOrXml="+vastUrlOrXml);
		vastParser.parseVASTAds(context, vastUrlOrXml, this);
}
	
	/**
	 * Matches against the creative recorded by manageWithAd; comparison is exact and
	 * case-sensitive, so "Start" would not match "start".
	 */
	public void sendCurrentCreativeTrackersFor(String event){
		for (VASTTracking tracking : currentCreative.events) {
			if (tracking.event.equals(event)) {
				VASTEvents.sendEventToURL(tracking.url, event);
			}
		}
	}
}
