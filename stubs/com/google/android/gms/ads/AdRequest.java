// Stand-in for AdMob's ad request: a builder that takes test devices; there is no ad network here,
// so nothing reads them.
package com.google.android.gms.ads;

public class AdRequest {
    /** The id that marks the emulator as a test device. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
