package com.selvanex.hypernetwork.ads.internal.vast.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tracking URL and the event it is sent for, e.g. "start", "midpoint" or "ClickTracking".
 */
public class VASTTracking implements Parcelable {
  public String event;
  public String url;

  public VASTTracking() {

  }

  /**
   * Reads event, then url, in writeToParcel's order. Either may be null.
   */
  protected VASTTracking(Parcel in) {
    event = in.readString();
    url = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(event);
    dest.writeString(url);
  }

  public static final Creator<VASTTracking> CREATOR = new Creator<VASTTracking>() {
    @Override
    public VASTTracking createFromParcel(Parcel in) {
      return new VASTTracking(in);
    }

    @Override
    public VASTTracking[] newArray(int size) {
      return new VASTTracking[size];
    }
  };
}
