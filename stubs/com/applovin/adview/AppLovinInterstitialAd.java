// Stand-in for AppLovin's interstitial: there is no ad network here, so no ad is ever ready.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

public class AppLovinInterstitialAd {
    public static boolean isAdReadyToDisplay(Context context) {
        return false;
    }

    public static void show(Activity activity) {
    }
}
