/*
 * Sends a tracking event to the ad server. The static sendEvent checks the context, token and
 * event code, prepares the advertising id, then builds an "events" request carrying the token and
 * code. It hands the request URL to HADEventUrlLoader to load. Instances only hold a context and
 * token and forward to that static path.
 */
package com.selvanex.hypernetwork.ads.internal.event;

import android.content.Context;

import com.selvanex.hypernetwork.ads.internal.server.AdRequest;
import com.selvanex.hypernetwork.ads.internal.server.HADEventUrlLoader;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.Util;

public class HADEvent {
	/**
	 * Shared by all callers; each accepted send replaces it, so it holds only the most recent
	 * request.
	 */
	private static AdRequest currentRequest;
	private Context context;
	private String token;

	public HADEvent(Context context) {
		this.context = context;
	}

	public HADEvent(Context context, String token) {
		this.context = context;
		this.token = token;
	}

	public static void sendEvent(Context context, String token, int event) {

		if (context == null) {
			HADLog.w("Missing context parameter");
			return;
		}

		if (token == null || token.isEmpty()) {
			HADLog.w("Wrong token parameter.");
			return;
		}

		// Only codes below 100 are refused; higher values are not checked against the Event
		// constants.
		if (event < 100) {
			HADLog.w("Wrong event parameter");
			return;
		}

		Util.prepareAndroidAdId(context);

		currentRequest = new AdRequest(context, "events");
		currentRequest.setToken(token);
		currentRequest.setEvent(event);
		HADLog.d("Load event url=" + currentRequest.toString());
		new HADEventUrlLoader(context).execute(currentRequest.toString());

	}

	public String getToken() {
		return token;
	}

	/**
	 * With the one-argument constructor and no setToken call the token is null, so the static
	 * method logs a warning and sends nothing.
	 */
	public void sendEvent(int event) {
		HADEvent.sendEvent(this.context, this.token, event);
	}

	public void setToken(String token) {
		this.token = token;
	}
}
