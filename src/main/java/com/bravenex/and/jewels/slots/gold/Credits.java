package com.bravenex.and.jewels.slots.gold;

import android.content.Context;

import com.bravenex.and.jewels.slots.utils.Session;

/**
 * The player's credits.
 */
public class Credits {
	/**
	 * The context is not kept; all state lives in the Session.
	 */
	public Credits(Context context) {
	}

	/** Takes the bet from the credits; returns the new credits as text. */
	public String reduceCredits() {
		// Uses the bet in the Session at the time of the call.
		Session.setCredits(Session.getCredits() - Session.getBet());
		return "" + Session.getCredits();
	}
}
