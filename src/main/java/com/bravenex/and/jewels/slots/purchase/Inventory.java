/*
 * Holds verified purchases keyed by SKU; getPurchase gives null for any SKU that isn't owned.
 */
package com.bravenex.and.jewels.slots.purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the player owns, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/**
	 * A later purchase with the same SKU replaces the earlier one.
	 */
	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
