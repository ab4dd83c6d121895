/*
 * Contract for ad adapters: report a placement type and take a destroy callback.
 */
package com.selvanex.hypernetwork.ads.internal.adapters;

import com.selvanex.hypernetwork.ads.internal.server.AdPlacementType;

public interface AdAdapter {
	public AdPlacementType getPlacementType();

	public void onDestroy();

}
