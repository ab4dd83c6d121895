/*
 * Supplies the wheel widget with one image view per reel position, looking each position up in
 * Constants.items, the same array Winnings.getGold reads, so the pictures and the payout check
 * agree on the reel.
 */
package com.bravenex.and.jewels.slots.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravenex.and.jewels.slots.R;
import com.bravenex.and.jewels.slots.gold.GoldType;
import com.bravenex.and.jewels.slots.utils.Constants;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * The wheel's items: the symbol image at each reel position.
 */
public class SlotAdapter implements WheelViewAdapter {
	private static final int[] SYMBOLS = {R.drawable.symbol_jackpot, R.drawable.symbol_seven, R.drawable.symbol_dollar,
			R.drawable.symbol_cherry, R.drawable.symbol_bell, R.drawable.symbol_bar};
	private final Context context;

	public SlotAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemsCount() {
		// The count follows the reel array, currently ten positions, so changing Constants.items
		// changes the wheel's length.
		return Constants.items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled view that is already an ImageView is reused instead of creating a new one for
		// every scroll step.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		GoldType symbol = Constants.items[index];
		// SYMBOLS is indexed by ordinal, and its six drawables follow GoldType's first six values
		// in order; for example, position 4 is CHERRY, ordinal 3, which picks symbol_cherry.
		image.setImageResource(SYMBOLS[symbol.ordinal()]);
		return image;
	}
}
