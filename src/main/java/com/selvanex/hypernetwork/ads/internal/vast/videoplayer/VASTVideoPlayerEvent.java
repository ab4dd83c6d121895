package com.selvanex.hypernetwork.ads.internal.vast.videoplayer;

/**
 * Events of the VAST video player: playback progress, errors and taps.
 */
public enum VASTVideoPlayerEvent {
	Video_Prepared,
	Video_Start,
	Video_1_4,
	Video_1_2,
	Video_3_4,
	Video_End,
	Video_Error,
	/**
	 * The player sends neither of these two; its own events are the playback ones.
	 */
	clickOnClose,
	clickOnPlayer
}
