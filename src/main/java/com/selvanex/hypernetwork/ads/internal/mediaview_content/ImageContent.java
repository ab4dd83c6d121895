/*
 * Wraps a single ImageView that fills the layout and stretches its bitmap; setBitmap shows a
 * bitmap or clears the view on null.
 */
package com.selvanex.hypernetwork.ads.internal.mediaview_content;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageContent extends LinearLayout {
    private ImageView imageView;

    /**
     * This constructor does not call initView, so imageView is only created when the
     * single-argument constructor is used, and setBitmap depends on it.
     */
    public ImageContent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageContent(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        this.imageView = new ImageView(getContext());
        this.imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the bitmap to the view's bounds, ignoring its aspect ratio.
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(this.imageView);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            this.imageView.setImageDrawable(null);
        } else {
            this.imageView.setImageBitmap(bitmap);
        }
    }
}
