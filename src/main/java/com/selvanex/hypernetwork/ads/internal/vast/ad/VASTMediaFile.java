package com.selvanex.hypernetwork.ads.internal.vast.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media file, described by the VAST XML file (it´s the video file). It is present under the element MediaFile.
 */
public class VASTMediaFile implements Parcelable {
  // Information about the size of the video
  public String width;
  public String height;
  public String url;
  // Information of what type is the video
  public String type;

  /**
   * Reads the four strings in the order writeToParcel writes them; any of them may be null.
   */
  protected VASTMediaFile(Parcel in) {
    width = in.readString();
    height = in.readString();
    url = in.readString();
    type = in.readString();
  }

  /**
   * Fields stay null until parsing sets them; width and height are kept as the raw XML strings,
   * not numbers.
   */
  public VASTMediaFile() {

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(width);
    dest.writeString(height);
    dest.writeString(url);
    dest.writeString(type);
  }

  public static final Creator<VASTMediaFile> CREATOR = new Creator<VASTMediaFile>() {
    @Override
    public VASTMediaFile createFromParcel(Parcel in) {
      return new VASTMediaFile(in);
    }

    @Override
    public VASTMediaFile[] newArray(int size) {
      return new VASTMediaFile[size];
    }
  };
}
