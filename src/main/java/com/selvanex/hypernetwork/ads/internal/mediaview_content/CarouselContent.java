/*
 * Builds one horizontal row with an equal-width slot per image: each ImageView gets zero width and
 * weight 1, and its URL is handed to a MediaViewContentSetter. An empty list leaves the row empty.
 */
package com.selvanex.hypernetwork.ads.internal.mediaview_content;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvanex.hypernetwork.ads.NativeAd;
import com.selvanex.hypernetwork.ads.internal.util.MediaViewContentSetter;

import java.util.List;

/**
 * Shows a native ad's carousel images side by side, each loaded in the background.
 */
public class CarouselContent extends LinearLayout {
    public CarouselContent(Context context, List<NativeAd.Image> list) {
        super(context);
        setOrientation(HORIZONTAL);
        for (NativeAd.Image image : list) {
            ImageView imageView = new ImageView(context);
            // Center-crop keeps each image's aspect ratio inside its slot.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            new MediaViewContentSetter(imageView).exec(image.getUrl());
        }
    }
}
