package com.selvanex.hypernetwork.ads.internal.vast.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The Linear creative of a VAST ad: its timing, click URL, media files, trackers and static
 * resources, and the details of the media that is played.
 */
public class VASTCreative implements Parcelable {
  public VASTCreativeType type;
  public String sequence;
  // skipoffset attribute, e.g. "00:00:05", and the same in seconds (null when not set)
  public String skipOffset;
  public Long skipOffsetInSeconds;
  public Long durationInSeconds;
  public String clickUrl;
  public List<VASTMediaFile> mediaFiles;
  public List<VASTTracking> events;
  public List<VASTStaticResource> staticResources;
  /**
   * Both constructors set details. After unparcelling, details.media can be null.
   */
  public Details details;

  /**
   * The duration as written in the XML, and the media chosen for playback.
   */
  public static class Details {
    public String duration;
    public Media media = new Media();
  }

  /**
   * The playable media URL, and whether the file is already cached on disk.
   */
  public static class Media {
    public String playableMediaUrl;
    public boolean isOnDisk;
  }

  public VASTCreative() {
    this.mediaFiles = new ArrayList<VASTMediaFile>();
    this.events = new ArrayList<VASTTracking>();
    this.staticResources = new ArrayList<VASTStaticResource>();
    this.details = new Details();
  }

  /**
   * Reads in the order writeToParcel writes; a null media is written as a 0 byte.
   */
  protected VASTCreative(Parcel in) {
    int tmpType = in.readInt();
    // -1 is null. An ordinal past the end of values() throws ArrayIndexOutOfBoundsException.
    type = tmpType == -1 ? null : VASTCreativeType.values()[tmpType];
    sequence = in.readString();
    skipOffset = in.readString();
    // readValue keeps a null Long as null; reading it as a primitive long would not.
    skipOffsetInSeconds = (Long) in.readValue(Long.class.getClassLoader());
    durationInSeconds = (Long) in.readValue(Long.class.getClassLoader());
    clickUrl = in.readString();
    // A list written as null comes back null, not empty.
    mediaFiles = in.createTypedArrayList(VASTMediaFile.CREATOR);
    events = in.createTypedArrayList(VASTTracking.CREATOR);
    staticResources = in.createTypedArrayList(VASTStaticResource.CREATOR);
    details = new Details();
    details.duration = in.readString();
    details.media = null;
    if (in.readByte() != 0) {
      details.media = new Media();
      details.media.playableMediaUrl = in.readString();
      details.media.isOnDisk = in.readByte() != 0;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order here must match VASTCreative(Parcel) exactly.
    dest.writeInt(type == null ? -1 : type.ordinal());
    dest.writeString(sequence);
    dest.writeString(skipOffset);
    dest.writeValue(skipOffsetInSeconds);
    dest.writeValue(durationInSeconds);
    dest.writeString(clickUrl);
    dest.writeTypedList(mediaFiles);
    dest.writeTypedList(events);
    dest.writeTypedList(staticResources);
    dest.writeString(details.duration);
    dest.writeByte((byte) (details.media != null ? 1 : 0));
    if (details.media != null) {
      dest.writeString(details.media.playableMediaUrl);
      dest.writeByte((byte) (details.media.isOnDisk ? 1 : 0));
    }
  }

  public static final Creator<VASTCreative> CREATOR = new Creator<VASTCreative>() {
    @Override
    public VASTCreative createFromParcel(Parcel in) {
      return new VASTCreative(in);
    }

    @Override
    public VASTCreative[] newArray(int size) {
      return new VASTCreative[size];
    }
  };
}
