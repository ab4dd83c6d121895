package com.bravenex.and.jewels.slots.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON data, read into fields. IabHelper verifies the
 * store's signature before it hands one out.
 */
public class Purchase {
	private final String itemType;
	/**
	 * Kept word for word, since the store's signature covers this exact text.
	 */
	private final String originalJson;
	private final String sku;
	private final String token;
	private final String developerPayload;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// optString yields an empty string for a missing key, never null.
		this.sku = json.optString("productId");
		// Uses "token", falling back to "purchaseToken", then to empty. An empty token makes
		// consumeAsync report a missing token.
		this.token = json.optString("token", json.optString("purchaseToken"));
		this.developerPayload = json.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
