package com.selvanex.hypernetwork.ads.internal.interstitial.html;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;

/**
 * The web view that shows an ad's HTML markup. A link tapped in the markup opens in the browser
 * and is reported through onUrlClick; a link to CLOSE_URL asks to close the ad through
 * onDismissClick.
 */
public class BaseWebView extends WebView {
    /**
     * The address the ad's markup links to when it asks to be closed.
     */
    public static final String CLOSE_URL = "hadnetwork://close";

    private OnUrlClickListener onUrlClickListener;

    public BaseWebView(Context context) {
        super(context);
        // Every navigation is taken over, so the web view never loads another page in place of the
        // ad's markup.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(url);
                // Returning true keeps the web view from loading the URL itself.
                return true;
            }
        });
    }

    /**
     * This turns on JavaScript and DOM storage for the markup.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void enableJavascriptCaching() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * Web views no longer run plugins; what is left of them is embedded media, which may then play
     * without a tap.
     */
    public void enablePlugins(boolean enabled) {
        getSettings().setMediaPlaybackRequiresUserGesture(!enabled);
    }

    public void setOnUrlClickListener(OnUrlClickListener onUrlClickListener) {
        this.onUrlClickListener = onUrlClickListener;
    }

    private void handleUrl(String url) {
        if (url.startsWith(CLOSE_URL)) {
            if (onUrlClickListener != null) {
                onUrlClickListener.onDismissClick();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without NEW_TASK, starting an activity from a context that is not an activity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the link, it is logged and onUrlClick is still reported.
            HADLog.e("No activity can open " + url);
        }
        if (onUrlClickListener != null) {
            onUrlClickListener.onUrlClick();
        }
    }
}
