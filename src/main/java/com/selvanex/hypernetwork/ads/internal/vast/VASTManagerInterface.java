/*
 * Callbacks through which VASTManager reports to its owner: parse results, media load completion,
 * playback start and quartiles, the end-of-ad sequence, errors and clicks, plus each raw player
 * event.
 */
package com.selvanex.hypernetwork.ads.internal.vast;

import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayerEvent;

import java.util.List;

public interface VASTManagerInterface {

	void playerEvent(VASTVideoPlayerEvent eventType);
	void didCreativePrepared();
	void didNotFindAds();
	void didAdParseAndLoad(VASTAd ad);
	void didStartAd();
	void didStartCreative();
	void didReachFirstQuartileOfCreative();
	void didReachMidpointOfCreative();
	void didReachThirdQuartileOfCreative();
	void didEndOfCreative();
	void didEndAd();
	void didEndAllAds();
	void didHaveErrorForCreative();
	void didClickOnClose();
	void didClickOnPlayer();
	void didDoubleClickOnPlayer();
	void didGoToURL(String clickUrl, List<String> trackers);
	
}
