/*
 * Callback that receives Google IMA SDK ad events, one AdEvent per call.
 */
package com.selvanex.hypernetwork.ads.internal.mediaview_content.video_player;

import com.google.ads.interactivemedia.v3.api.AdEvent;

public interface AdEventListener {
    void onAdEvent(AdEvent adEvent);
}
