/*
 * Each set method picks one combination's multiplier and passes it to pay, which is the only place
 * this class touches Session.
 */
package com.bravenex.and.jewels.slots.gold;

import android.content.Context;

import com.bravenex.and.jewels.slots.utils.Session;

/**
 * The pay table: each line pays its amount times the bet, into the Session's winnings.
 */
public class Item {
	public static final int JACKPOT = 250;
	public static final int SEVEN = 100;
	public static final int DOLLAR = 50;
	public static final int CHERRY = 30;
	public static final int BELL = 20;
	public static final int BAR = 10;
	public static final int ANY_TWO_CHERRY = 5;
	public static final int ANY_ONE_CHERRY = 2;

	public Item(Context context) {
	}

	private void pay(int amount) {
		// This replaces the winnings rather than adding to them; for example, a bell at a bet of 3
		// sets 20 × 3 = 60.
		Session.setWinnings(amount * Session.getBet());
	}

	public void setJackpot() {
		pay(JACKPOT);
	}

	public void setSeven() {
		pay(SEVEN);
	}

	public void setDollar() {
		pay(DOLLAR);
	}

	public void setCherry() {
		pay(CHERRY);
	}

	public void setBell() {
		pay(BELL);
	}

	public void setBar() {
		pay(BAR);
	}

	public void setAnyTwoCherry() {
		pay(ANY_TWO_CHERRY);
	}

	public void setAnyOneCherry() {
		pay(ANY_ONE_CHERRY);
	}
}
