/*
 * Turns the server's JSON reply into a HadResponse. The top-level "status" must equal "success";
 * each element of "ads" then becomes an Ad, followed by the "settings" and "user" sections.
 * Optional parts of each ad sit in their own try blocks, so a missing creatives, beacons or
 * clicktrackers block only leaves that field unset. Any exception that reaches the outer catch,
 * such as malformed JSON or a missing "status" or "ads", makes parse return null. A user key in
 * the reply is also saved through Util.write, which is why a Context is needed.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.content.Context;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Парсим JSON */
public class AdParser {
  private final Context context;

  public AdParser(Context context) {
    this.context = context;
  }

  public HadResponse parse(String requestResultJson) {
    HadResponse response = new HadResponse();
    boolean fail = false;

    try {
      HADLog.d("requestResultJson=" + requestResultJson);
      JSONObject responseJson = new JSONObject(requestResultJson);

      // getString throws when "status" is absent, and the outer catch then turns that into a null
      // result.
      String status = responseJson.getString("status");
      if (!"success".equals(status)) {
        HADLog.e("Result status is not success: " + status);
        return null;
      }
      // A missing "ads" key throws JSONException and a non-array value throws ClassCastException,
      // and both make the whole parse return null.
      JSONArray adsData = (JSONArray) responseJson.get("ads");
      List<HadResponse.Ad> ads = new ArrayList<>();

      for (int i = 0; i < adsData.length(); i++) {
        JSONObject adObject = adsData.getJSONObject(i);
        HadResponse.Ad ad = new HadResponse.Ad();
        // The opt methods never throw on missing keys: strings default to "", optDouble to NaN and
        // optInt to 0.
        ad.setTitle(adObject.optString("title"));
        ad.setDescription(adObject.optString("description"));
        ad.setClick_url(adObject.optString("click_url"));
        ad.setCta(adObject.optString("cta"));
        ad.setType(adObject.optString("type"));
        ad.setMarkup(adObject.optString("markup"));
        ad.setRating(adObject.optDouble("rating"));
        ad.setRatings_count(adObject.optInt("ratings_count"));
        ad.setVideo(adObject.optString("video"));
        ad.setVast(adObject.optString("vast"));

        try {
          // A missing "creatives" or "icon" object throws here and jumps to the catch below, so
          // the ad is still added but with no creatives at all, image and carousel included.
          JSONObject creativesJson = adObject.getJSONObject("creatives");
          HadResponse.Creatives creatives = new HadResponse.Creatives();
          HadResponse.Icon icon = new HadResponse.Icon();
          JSONObject iconJson = creativesJson.getJSONObject("icon");
          icon.setWidth(iconJson.optString("width"));
          icon.setHeight(iconJson.optString("height"));
          icon.setUrl(iconJson.optString("url"));

          HadResponse.Image image = new HadResponse.Image();
          try {
            // A missing "image" only skips this block; the empty Image object is still set on
            // creatives below.
            JSONObject imageJson = creativesJson.getJSONObject("image");
            try {
              String imageWidth = imageJson.optString("width");
              image.setWidth(imageWidth);
            } catch (NumberFormatException e) {
            }
            try {
              String imageHeight = imageJson.optString("height");
              image.setHeight(imageHeight);
            } catch (NumberFormatException e) {
            }
            image.setUrl(imageJson.optString("url"));
          } catch (JSONException e) {
            HADLog.i("No main image for this block");
          }

          creatives.setIcon(icon);
          creatives.setImage(image);
          creatives.setVast_tag(creativesJson.optString("vast"));
          // optJSONArray gives null when "carousel" is absent or not an array, leaving the
          // carousel unset. A carousel entry that is not an object throws, though, and drops all
          // creatives for this ad.
          JSONArray carouselJson = creativesJson.optJSONArray("carousel");
          if (carouselJson != null) {
            List<HadResponse.Image> carousel = new ArrayList<>();
            for (int q = 0; q < carouselJson.length(); q++) {
              HadResponse.Image slide = new HadResponse.Image();
              slide.setUrl(carouselJson.getJSONObject(q).optString("url"));
              slide.setWidth(carouselJson.getJSONObject(q).optString("width"));
              slide.setHeight(carouselJson.getJSONObject(q).optString("height"));
              carousel.add(slide);
            }
            creatives.setCarousel(carousel);
          }
          ad.setCreatives(creatives);
        } catch (JSONException e) {
          HADLog.d("No Creatives for this block");
        }

        try {
          JSONArray beaconsJson = adObject.getJSONArray("beacons");
          List<String> beacons = new ArrayList<>();
          for (int q = 0; q < beaconsJson.length(); q++) {
            // toString keeps non-string entries, so a numeric entry such as 5 is stored as "5".
            beacons.add(beaconsJson.get(q).toString());
          }
          ad.setBeacons(beacons);
        } catch (JSONException e) {
          HADLog.d("No Beacons for this block");
        }

        try {
          JSONArray clicktrackersJson = adObject.getJSONArray("clicktrackers");
          List<String> clicktrackers = new ArrayList<>();
          for (int q = 0; q < clicktrackersJson.length(); q++) {
            clicktrackers.add(clicktrackersJson.get(q).toString());
          }
          ad.setClicktrackers(clicktrackers);
        } catch (JSONException e) {
          HADLog.d("No Clicktrackers for this block");
        }
        ads.add(ad);
      }
      response.setAds(ads);

      HadResponse.Settings settings = new HadResponse.Settings();
      JSONObject statSettingsObject = null;
      try {
        // When "settings" is missing, statSettingsObject stays null and every call below throws
        // NullPointerException, which each local catch absorbs.
        statSettingsObject = responseJson.getJSONObject("settings");
      } catch (JSONException e) {
      }

      // Load Settings params
      if (settings != null) {
        try {
          settings.setRedirect(statSettingsObject.optString("redirect"));
        } catch (Exception e) {
        }
        try {
          // A missing or non-numeric "viewability" stores null. For example, settings
          // {"skip":false} gives skip false and viewability null.
          settings.setViewability(statSettingsObject.getDouble("viewability"));
        } catch (Exception e) {
          settings.setViewability(null);
        }
        try {
          settings.setClose_timer(statSettingsObject.getInt("close_timer"));
        } catch (Exception e) {
        }
        try {
          // "skip" defaults to true when absent or not a boolean.
          settings.setSkip(statSettingsObject.getBoolean("skip"));
        } catch (Exception e) {
          settings.setSkip(true);
        }
        try {
          settings.setS2s(statSettingsObject.getBoolean("s2s"));
        } catch (Exception e) {
        }
        try {
          settings.setReward_label(statSettingsObject.optString("reward_label"));
        } catch (Exception e) {
        }
        try {
          settings.setReward_amount(statSettingsObject.optInt("reward_amount"));
        } catch (Exception e) {
        }
      }
      response.setSettings(settings);

      JSONObject statUserObject = null;
      try {
        statUserObject = responseJson.getJSONObject("user");
      } catch (JSONException e) {
      }

      if (statUserObject != null) {
        try {
          // A missing key gives null, which leaves the stored USER_KEY as it is.
          String user_key = statUserObject.optString("key", null);
          if (user_key != null) {
            HadResponse.User user = new HadResponse.User();
            user.setKey(user_key);
            response.setUser(user);
            // Persists the key under "USER_KEY" so it is kept beyond this response.
            Util.write(context, "USER_KEY", user_key);
          }
        } catch (Exception e) {
        }
      }

    } catch (Exception e) {
      // Any failure here discards the partly built response and returns null, which AdLoader
      // reports as INTERNAL_ERROR.
      fail = true;
    }

    if (fail) {
      return null;
    } else {
      return response;
    }
  }
}
