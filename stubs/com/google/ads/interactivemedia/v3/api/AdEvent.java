// Stand-in for the IMA SDK's ad event type, as VideoPlayerWithAdPlayback's listener uses it.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
}
