/*
 * A BaseWebView subclass that adds nothing and only passes the context to its parent constructor.
 */
package com.selvanex.hypernetwork.ads.internal.interstitial.html;

import android.content.Context;

public class BaseHtmlWebView extends BaseWebView {
    public BaseHtmlWebView(Context context) {
        super(context);
    }
}
