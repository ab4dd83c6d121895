/*
 * Asks the system connectivity service whether an active network is connected.
 */
package com.bravenex.and.jewels.slots.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online.
 */
public class NetworkManager {
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network comes back as null and counts as offline.
		return network != null && network.isConnected();
	}
}
