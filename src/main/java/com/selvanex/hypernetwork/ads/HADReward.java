package com.selvanex.hypernetwork.ads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The HADReward object contains information about the user reward amount and type. It is passed to
 * RewardedInterstitialAdListener.onRewardedVideoCompleted whenever a user earns a reward from a
 * rewarded video ad.
 */
public class HADReward implements Parcelable {
  /**
   * The text label representing the amount and denomination of the reward.
   */
  private String label;

  /**
   * The numeric value of the reward.
   */
  private Integer amount;

  /**
   * Create a HADReward object with a label and amount.
   *
   * @param label  The reward as text.
   * @param amount The numeric value of the reward.
   */
  public HADReward(String label, Integer amount) {
    this.label = label;
    this.amount = amount;
  }

  /**
   * The numeric value of the reward.
   *
   * @return The numeric value of the reward.
   */
  public Integer getAmount() {
    return amount;
  }

  /**
   * The text label representing the amount and denomination of the reward.
   *
   * @return The text label representing the amount and denomination of the reward.
   */
  public String getLabel() {
    return label;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The read order in the Parcel constructor must match this write order exactly.
    dest.writeString(this.label);
    // writeValue keeps a null amount, which readValue gives back as null.
    dest.writeValue(this.amount);
  }

  protected HADReward(Parcel in) {
    this.label = in.readString();
    this.amount = (Integer) in.readValue(Integer.class.getClassLoader());
  }

  public static final Creator<HADReward> CREATOR = new Creator<HADReward>() {
    @Override
    public HADReward createFromParcel(Parcel source) {
      return new HADReward(source);
    }

    @Override
    public HADReward[] newArray(int size) {
      return new HADReward[size];
    }
  };
}
