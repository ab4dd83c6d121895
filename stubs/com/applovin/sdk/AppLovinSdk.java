// Stand-in for AppLovin's SDK entry point: initializing does nothing, as there is no ad network here.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
