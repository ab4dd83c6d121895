/*
 * Holds one ad parsed from a VAST document, including its impression and error URLs, creative,
 * companion and ad-network campaign data, and lets it cross Android process or component
 * boundaries as a Parcelable. The public constructor fills defaults, while the Parcel constructor
 * rebuilds an instance field by field in exactly the order writeToParcel emits them. sumAd folds a
 * wrapper ad's data into the inline ad it wraps, so the merged inline ad carries tracking from
 * both.
 */
package com.selvanex.hypernetwork.ads.internal.vast.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to encapsulate all the elements of the VAST XML file
 */
public class VASTAd implements Parcelable {
  // Parsed VAST identification and tracking data
  public String id;
  public String sequence;
  public List<String> errors;
  public List<String> impressions;
  public List<String> hyperadxctatext;
  public boolean isImpressionSent;
  // Used for vast processing
  public VASTAdType vastType;
  public String vastRedirect;
  // Used for all other elements
  public VASTCompanion companion;
  public VASTCreative creative;
  // HyperNetwork specific data
  public int advertiserId;
  public int publisherId;
  public int app;
  public int lineItemId;
  public int campaignId;
  public int placementId;
  public int campaignType;
  public VASTCampaignType vastCampaignType;
  public boolean test;
  public boolean isFill;
  public boolean isFallback;
  public boolean isHouse;
  public boolean safeAdApproved;
  public boolean showPadlock;
  public String device;
  public boolean isVAST;
  public VASTAd() {
    initDefaults();
  }

  /**
   * Reads values in writeToParcel's order, which is not declaration order; adding, removing or
   * reordering a field on one side without the other shifts every later read onto the wrong value.
   */
  protected VASTAd(Parcel in) {
    errors = in.createStringArrayList();
    advertiserId = in.readInt();
    publisherId = in.readInt();
    app = in.readInt();
    lineItemId = in.readInt();
    campaignId = in.readInt();
    placementId = in.readInt();
    campaignType = in.readInt();
    int tmpVastCampaignType = in.readInt();
    // A stored -1 restores null; any other value indexes values(), so it depends on the enum's
    // declaration order matching the writer's.
    vastCampaignType = tmpVastCampaignType == -1 ? null : VASTCampaignType.values()[tmpVastCampaignType];
    test = in.readByte() != 0;
    isFallback = in.readByte() != 0;
    isFill = in.readByte() != 0;
    isHouse = in.readByte() != 0;
    safeAdApproved = in.readByte() != 0;
    showPadlock = in.readByte() != 0;
    device = in.readString();
    isVAST = in.readByte() != 0;
    int tmpVastType = in.readInt();
    vastType = tmpVastType == -1 ? null : VASTAdType.values()[tmpVastType];
    vastRedirect = in.readString();
    creative = in.readParcelable(VASTCreative.class.getClassLoader());
    id = in.readString();
    sequence = in.readString();
    impressions = in.createStringArrayList();
    isImpressionSent = in.readByte() != 0;
    hyperadxctatext = in.createStringArrayList();
    companion = in.readParcelable(VASTCompanion.class.getClassLoader());
  }

  /**
   * Function used to init the variables to its default value
   */
  private void initDefaults() {
    // Init the VASTAd fields
    this.errors = new ArrayList<String>();
    this.advertiserId = 0;
    this.publisherId = 0;
    this.app = 0;
    this.lineItemId = 0;
    this.campaignId = 0;
    this.placementId = 0;
    // campaignType keeps the int ordinal of the same default held by vastCampaignType, so both
    // start as CPM.
    this.campaignType = VASTCampaignType.CPM.ordinal();
    this.vastCampaignType = VASTCampaignType.CPM;
    this.test = false;
    this.isFallback = false;
    this.isFill = false;
    this.isHouse = false;
    this.safeAdApproved = false;
    this.showPadlock = false;
    this.isVAST = false;
    this.vastType = VASTAdType.InLine;
    this.vastRedirect = null;
    this.device = null;
    this.creative = new VASTCreative();
    this.isImpressionSent = false;
    this.impressions = new ArrayList<String>();
    this.hyperadxctatext = new ArrayList<String>();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Function used to add an adwrapper with an inline ad, to get all the
   * metadata from the wrapping ad.
   */
  public void sumAd(VASTAd wrapperVASTAd) {
    // In case that the wrapper has modified the click url
    if (wrapperVASTAd.creative.clickUrl != null) {
      creative.clickUrl = wrapperVASTAd.creative.clickUrl;
    }
    // Merge the following events
    creative.events.addAll(wrapperVASTAd.creative.events);
    // Merge the impression urls
    impressions.addAll(wrapperVASTAd.impressions);
    // Prioritize the media if present on the wrapper
    if (wrapperVASTAd.creative.details.media != null) {
      // Only a non-null wrapper media replaces the inline one; a null wrapper media keeps the
      // inline ad's media.
      creative.details.media = wrapperVASTAd.creative.details.media;
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringList(errors);
    dest.writeInt(advertiserId);
    dest.writeInt(publisherId);
    dest.writeInt(app);
    dest.writeInt(lineItemId);
    dest.writeInt(campaignId);
    dest.writeInt(placementId);
    dest.writeInt(campaignType);
    // Null becomes -1 so the reader can tell it apart from ordinal 0.
    dest.writeInt(vastCampaignType == null ? -1 : vastCampaignType.ordinal());
    dest.writeByte((byte) (test ? 1 : 0));
    dest.writeByte((byte) (isFallback ? 1 : 0));
    dest.writeByte((byte) (isFill ? 1 : 0));
    dest.writeByte((byte) (isHouse ? 1 : 0));
    dest.writeByte((byte) (safeAdApproved ? 1 : 0));
    dest.writeByte((byte) (showPadlock ? 1 : 0));
    dest.writeString(device);
    dest.writeByte((byte) (isVAST ? 1 : 0));
    dest.writeInt(vastType != null ? vastType.ordinal() : -1);
    dest.writeString(vastRedirect);
    // Nested parcelables are written with the caller's flags; the Parcel constructor reads them
    // back with their own class loaders.
    dest.writeParcelable(creative, flags);
    dest.writeString(id);
    dest.writeString(sequence);
    dest.writeStringList(impressions);
    dest.writeByte((byte) (isImpressionSent ? 1 : 0));
    dest.writeStringList(hyperadxctatext);
    dest.writeParcelable(companion, flags);
  }

  public static final Creator<VASTAd> CREATOR = new Creator<VASTAd>() {
    @Override
    public VASTAd createFromParcel(Parcel in) {
      return new VASTAd(in);
    }

    @Override
    public VASTAd[] newArray(int size) {
      return new VASTAd[size];
    }
  };
}
