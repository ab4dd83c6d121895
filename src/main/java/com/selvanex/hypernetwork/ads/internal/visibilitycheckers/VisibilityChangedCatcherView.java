package com.selvanex.hypernetwork.ads.internal.visibilitycheckers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

/**
 * An empty view added to an ad view that reports each change of its window's visibility,
 * including the first one when it is attached.
 */
@SuppressLint("ViewConstructor")
public class VisibilityChangedCatcherView extends View {
    /**
     * Must not be null: every window visibility change calls it.
     */
    private final VisibilityChangedListener listener;

    /**
     * Built only in code, without the XML-inflation constructor, so the lint check is suppressed.
     */
    public VisibilityChangedCatcherView(Context context, VisibilityChangedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        listener.visibilityChanged(visibility);
    }
}
