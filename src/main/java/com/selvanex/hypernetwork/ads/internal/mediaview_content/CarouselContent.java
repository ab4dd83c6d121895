package com.selvanex.hypernetwork.ads.internal.mediaview_content;

import android.content.Context;
import android.widget.LinearLayout;

import com.selvanex.hypernetwork.ads.NativeAd;

import java.util.List;

/**
 * Takes a list of images but shows nothing; the list is ignored.
 */
public class CarouselContent extends LinearLayout {
    public CarouselContent(Context context, List<NativeAd.Image> list) {
        super(context);
    }
}
