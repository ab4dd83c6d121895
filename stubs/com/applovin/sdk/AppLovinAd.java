// Stand-in for AppLovin's ad type (no ad network here: none is ever served).
package com.applovin.sdk;

public interface AppLovinAd {
}
