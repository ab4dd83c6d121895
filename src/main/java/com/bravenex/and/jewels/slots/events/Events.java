package com.bravenex.and.jewels.slots.events;

import android.content.Context;

import com.bravenex.and.jewels.slots.R;
import com.deltadna.android.sdk.DDNA;
import com.selvanex.hypernetwork.ads.internal.event.HADEvent;

/**
 * Sends the game's analytics: every event is recorded with deltaDNA, and an event given an event
 * code (see the ad SDK's internal.event.Event) also goes to the ad network with the app's token.
 */
public class Events {
	private final Context context;
	private final String token;

	public Events(Context context) {
		this.context = context;
		// The token is read once, when the object is made.
		this.token = context.getString(R.string.hadnetwork_events_token);
		// The SDK is started here, so an Events must exist before any event is sent.
		DDNA.instance().startSdk();
	}

	public void sendEvent(MyEvent event) {
		DDNA.instance().recordEvent(event);
	}

	public void sendEvent(MyEvent event, int code) {
		// The event is recorded with deltaDNA first, then the code goes to the ad network.
		sendEvent(event);
		HADEvent.sendEvent(context, token, code);
	}
}
