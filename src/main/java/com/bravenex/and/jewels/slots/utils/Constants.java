package com.bravenex.and.jewels.slots.utils;

import com.bravenex.and.jewels.slots.gold.GoldType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The game's settings and the reel.
 */
public class Constants {
	/**
	 * Root address of the sync server that keeps each device's record.
	 */
	public static String syncServerUrl = "https://sync.slots.example/v1/";

	/**
	 * The reel's ten positions, made of the six symbols; every wheel shows this order.
	 */
	public static final GoldType[] items = {GoldType.JACKPOT, GoldType.SEVEN, GoldType.DOLLAR, GoldType.DOLLAR,
			GoldType.CHERRY, GoldType.CHERRY, GoldType.BELL, GoldType.BELL, GoldType.BAR, GoldType.BAR};

	/** Puts the reel's positions in a new random order. */
	public static void shuffelItems() {
		// Arrays.asList is a view over the array, so the shuffle reorders items in place. Every
		// wheel and getGold see the new order.
		List<GoldType> list = Arrays.asList(items);
		Collections.shuffle(list);
	}
}
