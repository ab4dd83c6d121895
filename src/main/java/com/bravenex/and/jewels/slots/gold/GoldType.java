package com.bravenex.and.jewels.slots.gold;

/**
 * The paying combinations, best first: three of a symbol (the first six are also the reel's
 * symbols), then two cherries, then one cherry.
 */
public enum GoldType {
	/**
	 * Order matters: SlotAdapter maps the first six ordinals to reel images.
	 */
	JACKPOT, SEVEN, DOLLAR, CHERRY, BELL, BAR, ANY_TWO_CHERRY, ANY_ONE_CHERRY
}
