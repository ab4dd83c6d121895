package com.bravenex.and.jewels.slots.utils;

import android.content.Context;

/**
 * The game's dialog helper; MainActivity only creates it.
 */
public class Dialog {
	/**
	 * The context is not kept; the object holds no state.
	 */
	public Dialog(Context context) {
	}
}
