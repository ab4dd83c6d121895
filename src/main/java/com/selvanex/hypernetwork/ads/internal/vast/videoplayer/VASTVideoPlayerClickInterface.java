package com.selvanex.hypernetwork.ads.internal.vast.videoplayer;

/**
 * Receives taps on the player.
 */
public interface VASTVideoPlayerClickInterface {
	void SAVideoPlayerClickHandled();

	/**
	 * The player itself only calls SAVideoPlayerClickHandled, once per tap.
	 */
	void SAVideoPlayerDoubleClickHandled();
}
