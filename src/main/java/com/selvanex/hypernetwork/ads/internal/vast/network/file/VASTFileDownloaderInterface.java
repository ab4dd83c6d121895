/*
 * Download callbacks for a disk URL once it is playable, and for completion with a success flag.
 */
package com.selvanex.hypernetwork.ads.internal.vast.network.file;

public interface VASTFileDownloaderInterface {
    void onReadyForPlay(final String diskUrl);
    void onComplete(final boolean success, final String diskUrl);
}
