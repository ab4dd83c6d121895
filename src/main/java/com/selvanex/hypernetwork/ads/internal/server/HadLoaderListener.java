/*
 * Callback with one method for a loaded HadResponse and one for an AdError.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import com.selvanex.hypernetwork.ads.AdError;

public interface HadLoaderListener {
    void onLoad(final HadResponse response);

    void onError(final AdError error);
}
