package com.bravenex.and.jewels.slots.gold;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.bravenex.and.jewels.slots.utils.Constants;
import com.bravenex.and.jewels.slots.utils.Session;

/**
 * Reads what a spin won, and counts the won figures up on screen while the win sound plays.
 */
public class Winnings {
	private static final long COUNT_STEP_MS = 40;
	private static final int COUNT_STEPS = 50;

	/** The credits before the win was added. */
	public int oldCredits;
	/**
	 * Kept so callers can interrupt a running count; interrupting also stops pending text updates.
	 */
	private Thread winThread;
	private Thread creditThread;

	public Winnings(Context context) {
	}

	/**
	 * The combination the three reel positions show: three alike pay that symbol, else two
	 * cherries, else one cherry; null when nothing pays.
	 */
	public GoldType getGold(int item1, int item2, int item3) {
		// The arguments are reel positions 0 to 9, read against the current order of
		// Constants.items.
		GoldType first = Constants.items[item1];
		GoldType second = Constants.items[item2];
		GoldType third = Constants.items[item3];
		if (first == second && second == third) {
			return first;
		}
		// Only reached when the three differ, so three cherries never land here.
		int cherries = (first == GoldType.CHERRY ? 1 : 0) + (second == GoldType.CHERRY ? 1 : 0)
				+ (third == GoldType.CHERRY ? 1 : 0);
		if (cherries == 2) {
			return GoldType.ANY_TWO_CHERRY;
		}
		if (cherries == 1) {
			return GoldType.ANY_ONE_CHERRY;
		}
		return null;
	}

	/** Adds the winnings to the credits and counts the credits text up to them. */
	public void updateCredits(TextView txtCredit) {
		// Builds on oldCredits, not the current credits, so oldCredits must be set before this
		// call.
		Session.setCredits(oldCredits + Session.getWinnings());
		creditThread = countUp(txtCredit, oldCredits, Session.getCredits());
	}

	/** Starts the win sound and counts the winnings text up from 0. */
	public void playSound(MediaPlayer sound, TextView txtWinning) {
		sound.start();
		winThread = countUp(txtWinning, 0, Session.getWinnings());
	}

	public Thread getWinThread() {
		return winThread;
	}

	public Thread getCreditThread() {
		return creditThread;
	}

	/**
	 * Shows from, then numbers up to to in about COUNT_STEPS steps, until done or interrupted.
	 */
	private static Thread countUp(final TextView view, final int from, final int to) {
		// Example: 0 to 125 gives a step of 2, showing 0, 2 and so on up to 124, then 125. A gap
		// under 50 steps by 1.
		final int step = Math.max(1, (to - from) / COUNT_STEPS);
		CountThread thread = new CountThread() {
			@Override
			public void run() {
				// Going one step past to and capping with min makes sure the exact final figure is
				// always shown.
				for (int value = from; value < to + step; value += step) {
					final String text = "" + Math.min(value, to);
					view.post(new Runnable() {
						@Override
						public void run() {
							// a count that was interrupted no longer writes over the final figures
							if (!stopped) {
								view.setText(text);
							}
						}
					});
					try {
						Thread.sleep(COUNT_STEP_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		thread.start();
		return thread;
	}

	/** A count-up that remembers it was interrupted. */
	private static class CountThread extends Thread {
		volatile boolean stopped;

		@Override
		public void interrupt() {
			// Set before the interrupt, so updates already posted see it and skip their write.
			stopped = true;
			super.interrupt();
		}
	}
}
