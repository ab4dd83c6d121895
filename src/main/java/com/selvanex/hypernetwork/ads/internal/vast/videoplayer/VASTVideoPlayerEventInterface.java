package com.selvanex.hypernetwork.ads.internal.vast.videoplayer;

/**
 * Receives the player's events on the main thread.
 */
public interface VASTVideoPlayerEventInterface {
	/**
	 * Video_Error covers both a failed setup and a playback error.
	 */
	void SAVideoPlayerEventHandled(VASTVideoPlayerEvent event);
}
