package com.bravenex.and.jewels.slots.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * The player's state, kept in SharedPreferences: how often the app was launched, credits, bet,
 * winnings of the last spin, high score and the signed-in player's name. init must be called
 * before any other method.
 */
public class Session {
	private static final String PREFS = "slots_session";
	/**
	 * This is null until init; any other method called first throws NullPointerException.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 1 on the first launch. */
	public static int getAppCount() {
		return prefs.getInt("app_count", 1);
	}

	public static void setAppCount(int count) {
		// commit writes synchronously on the calling thread, and its result is ignored.
		prefs.edit().putInt("app_count", count).commit();
	}

	public static int getCredits() {
		return prefs.getInt("credits", 0);
	}

	public static void setCredits(int credits) {
		prefs.edit().putInt("credits", credits).commit();
	}

	/** 1, 2 or 3. */
	public static int getBet() {
		return prefs.getInt("bet", 1);
	}

	public static void setBet(int bet) {
		prefs.edit().putInt("bet", bet).commit();
	}

	/** Bet one: the bet goes 1, 2, 3, then back to 1, and is shown in the view. */
	public static void setBet(TextView txtBet) {
		// 1 becomes 2, and 3 becomes 3 % 3 + 1 = 1. A stored value outside the range, such as 5,
		// becomes 3.
		setBet(getBet() % 3 + 1);
		// The concatenation passes a String; setText with a bare int would look up a string
		// resource.
		txtBet.setText("" + getBet());
	}

	/** Whether the bet was set by bet max. */
	public static void setMax(boolean max) {
		prefs.edit().putBoolean("max", max).commit();
	}

	public static int getWinnings() {
		return prefs.getInt("winnings", 0);
	}

	public static void setWinnings(int winnings) {
		prefs.edit().putInt("winnings", winnings).commit();
	}

	public static int getHighScore() {
		return prefs.getInt("high_score", 0);
	}

	public static void setHighScore(int highScore) {
		prefs.edit().putInt("high_score", highScore).commit();
	}

	/** The signed-in player's name; empty until a sign-in succeeds. */
	public static String getName() {
		// An empty string means no sign-in has succeeded yet.
		return prefs.getString("name", "");
	}

	public static void setName(String name) {
		prefs.edit().putString("name", name).commit();
	}
}
