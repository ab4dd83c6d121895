package com.selvanex.hypernetwork.ads;

/**
 * Holds all the constants used for internal processes within the SelvanexSDK
 */
public class HadConstants {
  /**
   * Version string of this SDK build.
   */
  public static final String SDK_VERSION = "2.0.1";
  /**
   * Prefix shared by internal service and broadcast names.
   */
  public final static String HAD_SERVICE_PREFIX = "com.selvanex.hypernetwork";
  public final static String androidAdId = "androidAdId";
  public final static String SELVANEX_LOG_TAG = "SelvaNexLog";
  public final static String USER_KEY = "USER_KEY";
  /**
   * Root address of the ad server; ads/&lt;placement&gt;, events and rewards/ are requested under it.
   */
  public static String adServerUrl = "https://ads.adnetwork.example/v2/";
}
