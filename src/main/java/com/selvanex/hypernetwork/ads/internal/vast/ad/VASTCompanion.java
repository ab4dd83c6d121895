/*
 * Carries a VAST companion's size, click-through URL and static resource, and rebuilds them from a
 * Parcel in the same order writeToParcel writes them.
 */
package com.selvanex.hypernetwork.ads.internal.vast.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class VASTCompanion implements Parcelable {
  public String width;
  public String height;
  public String CompanionClickThrough;
  public VASTStaticResource vastStaticResource;

  /**
   * Read order must match writeToParcel exactly; reordering either side misassigns the string
   * fields.
   */
  protected VASTCompanion(Parcel in) {
    width = in.readString();
    height = in.readString();
    CompanionClickThrough = in.readString();
    vastStaticResource = in.readParcelable(VASTStaticResource.class.getClassLoader());
  }

  public VASTCompanion() {

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(width);
    dest.writeString(height);
    dest.writeString(CompanionClickThrough);
    // A null resource is written as a null marker, and readParcelable returns null for it.
    dest.writeParcelable(vastStaticResource,flags);
  }

  public static final Creator<VASTCompanion> CREATOR = new Creator<VASTCompanion>() {
    @Override
    public VASTCompanion createFromParcel(Parcel in) {
      return new VASTCompanion(in);
    }

    @Override
    public VASTCompanion[] newArray(int size) {
      return new VASTCompanion[size];
    }
  };
}
