package com.selvanex.hypernetwork.ads.internal.vast.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image resource named by the VAST XML: its MIME type and URL.
 */
public class VASTStaticResource implements Parcelable {
  public String type;
  public String url;

  public VASTStaticResource() {

  }

  /**
   * Reads type, then url, in the order writeToParcel writes them. Either may be null.
   */
  protected VASTStaticResource(Parcel in) {
    type = in.readString();
    url = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(type);
    dest.writeString(url);
  }

  public static final Creator<VASTStaticResource> CREATOR = new Creator<VASTStaticResource>() {
    @Override
    public VASTStaticResource createFromParcel(Parcel in) {
      return new VASTStaticResource(in);
    }

    @Override
    public VASTStaticResource[] newArray(int size) {
      return new VASTStaticResource[size];
    }
  };
}
