package com.selvanex.hypernetwork.ads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reason an ad failed to load or show. It is passed to the listener's onError, and travels in
 * the interstitial's broadcasts as a Parcelable.
 */
public class AdError implements Parcelable {
  /**
   * getErrorCode returns these codes for the shared instances below.
   */
  public static final int NO_FILL_ERROR_CODE = 1001;
  public static final int NETWORK_ERROR_CODE = 1000;
  public static final int INTERNAL_ERROR_CODE = 2001;

  /**
   * The server had no ad for this request.
   */
  public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No Fill");
  /**
   * The server could not be reached, or gave no reply.
   */
  public static final AdError NETWORK_ERROR = new AdError(NETWORK_ERROR_CODE, "Network Error");
  /**
   * The server's reply could not be used.
   */
  public static final AdError INTERNAL_ERROR = new AdError(INTERNAL_ERROR_CODE, "Internal Error");

  private final int errorCode;
  private final String errorMessage;

  public AdError(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order must match AdError(Parcel): the int first, then the string.
    dest.writeInt(this.errorCode);
    dest.writeString(this.errorMessage);
  }

  /**
   * An unparcelled error is a new object, never the same instance as NO_FILL and the others.
   * Compare errors by getErrorCode, not by ==.
   */
  protected AdError(Parcel in) {
    this.errorCode = in.readInt();
    this.errorMessage = in.readString();
  }

  public static final Creator<AdError> CREATOR = new Creator<AdError>() {
    @Override
    public AdError createFromParcel(Parcel source) {
      return new AdError(source);
    }

    @Override
    public AdError[] newArray(int size) {
      return new AdError[size];
    }
  };
}
