package com.selvanex.hypernetwork.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvanex.hypernetwork.ads.internal.mediaview_content.CarouselContent;
import com.selvanex.hypernetwork.ads.internal.mediaview_content.ImageContent;
import com.selvanex.hypernetwork.ads.internal.mediaview_content.VideoContent;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.MediaViewContentSetter;

/**
 * Media view displays the carousel, video or cover image of a native ad
 */
public class MediaView extends RelativeLayout {

  private Context context;
  private RelativeLayout.LayoutParams layoutParams;
  private ImageContent imageContent;
  private VideoContent videoContent;
  private CarouselContent carouselContent;

  /**
   * About 20% opaque grey (alpha 51 of 255) shown behind the media content.
   */
  private static final int backgroundColor = Color.argb(51, 145, 150, 165);

  /**
   * Creates a mediaview object
   *
   * @param context Context
   */
  public MediaView(Context context) {
    this(context, null);
  }

  /**
   * Creates media view object with context and attribute set
   *
   * @param context Context
   * @param attrs   AttributeSet
   */
  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.setBackgroundColor(backgroundColor);
    this.layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
  }

  /**
   * Creates media view object with context, attributeSet and defined type of style
   *
   * @param context  Context
   * @param attrs    AttributeSet
   * @param defStyle default style attribute
   */
  public MediaView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    this.setBackgroundColor(backgroundColor);
    this.layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
  }

  /**
   * Media view has a set Native Ad method that accepts a native ad to apply it to the media view
   * object
   *
   * @param nativeAd A native ad object
   */
  public void setNativeAd(NativeAd nativeAd) {
    // Calling this again replaces the content an earlier ad put here.
    removeAllViews();
    // A native ad that is not yet loaded adds nothing; a null nativeAd throws here.
    if (nativeAd.isLoaded()) {

      String adCoverImgUrl = null;
      if (nativeAd.getAdCoverImage() != null) {
        adCoverImgUrl = nativeAd.getAdCoverImage().getUrl();
      }

      // Priority is carousel, then video tag, then cover image; only one content view is added per
      // call.
      if (nativeAd.getCarousel() != null) {
        carouselContent = new CarouselContent(this.context, nativeAd.getCarousel());
        carouselContent.setLayoutParams(layoutParams);
        carouselContent.setVisibility(View.VISIBLE);
        this.addView(carouselContent);
        this.bringChildToFront(carouselContent);
      } else if ((nativeAd.getVastTag() != null)
              && (!nativeAd.getVastTag().isEmpty())) {
        HADLog.d("showing video");
        videoContent = new VideoContent(this.context, nativeAd);
        videoContent.setLayoutParams(layoutParams);
        videoContent.setVisibility(View.VISIBLE);
        this.addView(videoContent);
        this.bringChildToFront(videoContent);
      } else if (adCoverImgUrl != null && !adCoverImgUrl.isEmpty()) {
        imageContent = new ImageContent(this.context);
        imageContent.setLayoutParams(layoutParams);
        this.addView(imageContent);
        this.bringChildToFront(imageContent);
        MediaViewContentSetter mediaContentSetter = new MediaViewContentSetter(imageContent);
        mediaContentSetter.exec(adCoverImgUrl);
      } else {
        // With no media the view shrinks to 1x1 px, keeping the params type its parent gave it.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
          params = new ViewGroup.LayoutParams(1, 1);
        }
        params.width = 1;
        params.height = 1;
        this.setLayoutParams(params);
      }
    }
  }
}
