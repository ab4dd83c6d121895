package com.selvanex.hypernetwork.ads.internal.vast.videoplayer.proxy;

import java.io.File;

/**
 * Told, on the main thread, how much of a URL's media is cached; 100 when the file is whole.
 */
public interface CacheListener {
	/**
	 * percentsAvailable rises through 1 to 99 as bytes arrive, then 100 once; an unknown length
	 * gives only 100.
	 */
	void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
