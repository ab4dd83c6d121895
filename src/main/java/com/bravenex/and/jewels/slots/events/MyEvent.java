package com.bravenex.and.jewels.slots.events;

import com.deltadna.android.sdk.Event;

/**
 * An analytics event of the game, named by its constructor; putParam adds its parameters.
 */
public class MyEvent extends Event {
	/**
	 * The name is passed unchanged to deltaDNA's Event.
	 */
	public MyEvent(String name) {
		super(name);
	}
}
