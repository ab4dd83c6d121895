/*
 * Assembles a GET URL for an ad server request by combining per-request device data with
 * process-wide targeting settings. init picks the endpoint from a placement id and fills instance
 * fields from Util and SystemCheckers, the public setters add per-request values, and Builder
 * methods write static fields that every AdRequest shares. toString calls buildUrl, which appends
 * each non-null or positive instance value and then the static targeting values as query
 * parameters. init must run before toString, because the base of the URL comes from the url field
 * and only init assigns it.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.selvanex.hypernetwork.ads.HadConstants;
import com.selvanex.hypernetwork.ads.internal.SystemCheckers;
import com.selvanex.hypernetwork.ads.internal.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {

    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_MALE = 1;
    /**
     * Static targeting values, written by the static initializer and by Builder methods and read
     * by buildUrl. A value set through one Builder therefore appears in every AdRequest turned
     * into a URL afterwards in the same process, until it is overwritten.
     */
    private static Date birthday;
    private static Map<String, String> customTargeting;
    private static Boolean designedForFamilies;
    private static Integer gender;
    private static String keywords;
    private static Location location;
    private static String requestAgent;
    private static Boolean childDirected;
    private static String contentUrl;
    /**
     * Per-request values kept as strings ready for the query. init fills the device fields, the
     * public setters fill the rest, and buildUrl leaves most of them out while they are null.
     */
    private String accuracy;
    private String carrier;
    private int event;
    private String rooted;
    private String vastTag;
    private String height;
    private String androidId;
    private String bannerFormat;
    private String token;
    private String userKey;
    private String placementId;
    private String url;
    private String content;
    private String userAgent;
    private String gaid;
    private String bundleId;
    private String sdkVersion;
    private String customerId;
    private String width;
    /**
     * limit and event are sent only when greater than zero, so the default 0 leaves them out of
     * the query.
     */
    private int limit;
    private String type;
    private String connectionType;
    private String lat;
    private String lng;
    private String orientation;

    static {
        // Starting from empty strings lets addKeyword append without a null check. buildUrl skips
        // keywords, contentUrl and requestAgent while they stay empty.
        AdRequest.keywords = "";
        AdRequest.customTargeting = new HashMap<String, String>();
        AdRequest.contentUrl = "";
        AdRequest.requestAgent = "";
    }

    /**
     * Leaves url null. Builder uses this constructor, so init(context, placementId) must still be
     * called before toString.
     */
    public AdRequest() {
        super();
    }

    /**
     * The second argument goes to init as a placement id, not as a full URL; for example "abc"
     * becomes adServerUrl + "ads/abc".
     */
    public AdRequest(final Context context, final String url) {
        super();
        this.init(context, url);
    }

    /**
     * Starts from the endpoint in url, appends the instance parameters in a fixed order and then
     * the static targeting values. Uri.Builder percent-encodes each key and value, and a key
     * appended twice appears twice rather than being replaced.
     */
    private Uri buildUrl() {
        final Uri.Builder builder = Uri.parse(this.url).buildUpon();
        if (this.content != null) {
            builder.appendQueryParameter("content", this.content);
        }
        if (this.getUserAgent() != null) {
            builder.appendQueryParameter("user_agent", this.getUserAgent());
        }
        if (this.gaid != null) {
            builder.appendQueryParameter("gaid", this.gaid);
        }
        if (this.bundleId != null) {
            builder.appendQueryParameter("bundle_id", this.bundleId);
        }
        if (this.sdkVersion != null) {
            builder.appendQueryParameter("sdk_version", this.sdkVersion);
        }
        if (this.androidId != null) {
            builder.appendQueryParameter("android_id", this.androidId);
        }
        if (this.connectionType != null) {
            builder.appendQueryParameter("connection_type", this.connectionType);
        }
        if (this.carrier != null) {
            builder.appendQueryParameter("carrier", this.carrier);
        }
        if (this.orientation != null) {
            builder.appendQueryParameter("orientation", this.orientation);
        }
        if (this.type != null) {
            builder.appendQueryParameter("type", this.type);
        }
        // Unlike the parameters around them, user_key and rooted are appended without a null
        // check.
        builder.appendQueryParameter("user_key", this.userKey);
        if (this.limit > 0) {
            builder.appendQueryParameter("limit", String.valueOf(this.limit));
        }
        builder.appendQueryParameter("rooted", this.rooted);
        if (this.vastTag != null) {
            builder.appendQueryParameter("vast_tag", this.vastTag);
        }
        if (this.height != null) {
            builder.appendQueryParameter("height", this.height);
        }
        if (this.width != null) {
            builder.appendQueryParameter("width", this.width);
        }
        if (this.bannerFormat != null) {
            builder.appendQueryParameter("format", this.bannerFormat);
        }
        if (this.customerId != null) {
            builder.appendQueryParameter("customerid", this.customerId);
        }
        if (this.lat != null) {
            builder.appendQueryParameter("lat", this.lat);
        }
        if (this.lng != null) {
            builder.appendQueryParameter("lng", this.lng);
        }
        if (this.accuracy != null) {
            builder.appendQueryParameter("accuracy", this.accuracy);
        }
        if (this.event > 0) {
            builder.appendQueryParameter("event", "" + this.event);
        }
        if (this.token != null) {
            builder.appendQueryParameter("token", this.token);
        }

        // addKeyword leaves a trailing comma, so after addKeyword("a") and addKeyword("b") the
        // value sent is "a,b,".
        if (AdRequest.keywords != null && !AdRequest.keywords.isEmpty()) {
            builder.appendQueryParameter("keywords", AdRequest.keywords);
        }

        // Age counts whole years, so it goes up on the birthday itself.
        if (AdRequest.birthday != null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(AdRequest.birthday);
            final Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            int age = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            // Example: for someone born on day 15 of a month and checked on day 14 of that month
            // 24 years later, the year difference of 24 drops to 23; checked on day 15 or later,
            // it stays 24.
            if (today.get(Calendar.MONTH) < cal.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            builder.appendQueryParameter("age", "" + age);
            // yob is the calendar year of the birthday itself and does not depend on the age
            // adjustment.
            builder.appendQueryParameter("yob", "" + cal.get(Calendar.YEAR));
        }

        if (AdRequest.contentUrl != null && !AdRequest.contentUrl.isEmpty()) {
            builder.appendQueryParameter("contentUrl", AdRequest.contentUrl);
        }

        if (AdRequest.gender != null) {
            // Only GENDER_MALE maps to "m"; GENDER_FEMALE and any other integer, for example 0,
            // are sent as "f".
            builder.appendQueryParameter("gender", AdRequest.gender == GENDER_MALE ? "m" : "f");
        }

        if (AdRequest.location != null) {
            // Sent as latitude;longitude, so 1.5 and 2.25 give "1.5;2.25". This value comes from
            // Builder.setLocation and is separate from the lat, lng and accuracy values that init
            // reads from the device.
            builder.appendQueryParameter("location", AdRequest.location.getLatitude() + ";" + AdRequest.location.getLongitude());
        }

        if (AdRequest.requestAgent != null && !AdRequest.requestAgent.isEmpty()) {
            builder.appendQueryParameter("requestAgent", AdRequest.requestAgent);
        }

        if (AdRequest.childDirected != null) {
            // String.valueOf on the Boolean gives "true" or "false". Null leaves the parameter
            // out, so an unset flag differs from false; the same holds for isDesignedForFamilies
            // below.
            builder.appendQueryParameter("tagForChildDirectedTreatment", String.valueOf(AdRequest.childDirected));
        }

        if (AdRequest.designedForFamilies != null) {
            builder.appendQueryParameter("isDesignedForFamilies", String.valueOf(AdRequest.designedForFamilies));
        }

        // Custom keys are appended as given, so a key equal to a built-in name such as "type" adds
        // a second value for it. HashMap iteration means these pairs do not follow insertion
        // order.
        if (AdRequest.customTargeting != null && !AdRequest.customTargeting.isEmpty()) {
            for (final Map.Entry<String, String> entry : AdRequest.customTargeting.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    /**
     * Never returns null: an unset agent becomes "", so buildUrl always appends user_agent,
     * possibly empty.
     */
    private String getUserAgent() {
        return this.userAgent == null ? "" : this.userAgent;
    }

    private void setRooted(final String rooted) {
        this.rooted = rooted;
    }

    private void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    private void setGaid(final String gaid) {
        this.gaid = gaid;
    }

    private void setBundleId(final String bundleId) {
        this.bundleId = bundleId;
    }

    private void setSdkVersion(final String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    private void setAndroidId(final String androidId) {
        this.androidId = androidId;
    }

    private void setCarrier(final String carrier) {
        this.carrier = carrier;
    }

    private void setUserKey(final String userKey) {
        this.userKey = userKey;
    }

    private void setHeight(final String height) {
        this.height = height;
    }

    private void setWidth(final String width) {
        this.width = width;
    }

    public String getAccuracy() {
        return this.accuracy;
    }

    public String getBannerFormat() {
        return this.bannerFormat;
    }

    public String getLat() {
        return this.lat;
    }

    public String getLng() {
        return this.lng;
    }

    /**
     * Sets the endpoint and collects device data. placementId must be non-null because tid.equals
     * dereferences it. Values read through Util are stored as returned, so a null result leaves
     * that parameter out of buildUrl, except user_key, which is appended regardless.
     */
    public void init(final Context context, final String placementId) {
        // The placeholder id "YOUR_PLACEMENT_ID" is swapped for "DEFAULT_PLACEMENT_ID" before it
        // is used in the URL.
        final String tid = "YOUR_PLACEMENT_ID".equals(placementId) ? "DEFAULT_PLACEMENT_ID" : placementId;
        this.placementId = tid;
        if (!tid.equals("events")) {
            this.url = HadConstants.adServerUrl + "ads/" + tid;
        } else {
            this.url = HadConstants.adServerUrl + tid;
        }
        // This branch sets the final url. "events" gives adServerUrl + "events", an id containing
        // "rewards/" such as "rewards/abc" gives adServerUrl + "rewards/abc", and any other id
        // such as "abc" gives adServerUrl + "ads/abc".
        if (!tid.equals("events")) {
            if (!tid.contains("rewards/")) {
                this.url = HadConstants.adServerUrl + "ads/" + tid;
            } else {
                this.url = HadConstants.adServerUrl + tid;
            }
        } else {
            this.url = HadConstants.adServerUrl + tid;
        }
        this.setGaid(Util.read(context, "androidAdId"));
        this.setUserAgent(Util.getDefaultUserAgentString(context));
        this.setAndroidId(Util.getAndroidID(context));
        this.setBundleId(Util.getBundleID(context));
        this.setSdkVersion(HadConstants.SDK_VERSION);
        this.setUserKey(Util.read(context, "USER_KEY"));
        this.setRooted(String.valueOf(SystemCheckers.isDeviceRooted()));
        this.setCarrier(Util.getMccMnc(context));
        // Prefixing "" turns the returned size into a string, so height and width are always
        // non-null and always sent.
        this.setHeight("" + Util.getScreenSideSize(context, "height"));
        this.setWidth("" + Util.getScreenSideSize(context, "width"));
        final Location location = Util.getLocation(context);
        // Without a location, lat, lng and accuracy keep their current values, null on a fresh
        // object, and buildUrl then omits them.
        if (location != null) {
            this.setLat(String.valueOf(location.getLatitude()));
            this.setLng(String.valueOf(location.getLongitude()));
            this.setAccuracy(String.valueOf(location.getAccuracy()));
        }
    }

    public void setAccuracy(final String accuracy) {
        this.accuracy = accuracy;
    }

    public void setBannerFormat(final String bannerFormat) {
        this.bannerFormat = bannerFormat;
    }

    /**
     * Joins the arguments with commas, so setContent("a", "b") stores "a,b". A null array leaves
     * content unchanged, while a call with no arguments stores "", which buildUrl still sends as
     * an empty content parameter.
     */
    public void setContent(final String... array) {
        if (array != null) {
            String content = "";
            for (final String s : array) {
                // The separator is added only after a non-empty prefix, so ("", "b") yields "b"
                // but ("a", "") yields "a,".
                content = content.length() > 0 ? content + "," + s : s;
            }
            this.content = content;
        }
    }

    public void setCustomerId(final String customerId) {
        this.customerId = customerId;
    }

    public void setEvent(final int event) {
        this.event = event;
    }

    public void setLat(final String lat) {
        this.lat = lat;
    }

    public void setLimit(final int limit) {
        this.limit = limit;
    }

    public void setLng(final String lng) {
        this.lng = lng;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Rebuilds the URL on every call, so it reflects the latest static targeting values, not the
     * ones present when the object was built.
     */
    @Override
    public String toString() {
        return this.buildUrl().toString();
    }

    /**
     * Every setter writes AdRequest's static fields rather than the wrapped instance, and build
     * returns that same instance on each call. keywords and customTargeting only grow, since
     * nothing in AdRequest removes entries; the other setters replace the previous value.
     */
    public static class Builder {
        private final AdRequest adRequest;

        public Builder() {
            this.adRequest = new AdRequest();
        }

        public Builder addCustomTargeting(final String key, final String value) {
            // Ignored if key or value is null; a repeated key replaces its earlier value.
            if (value != null && key != null) {
                AdRequest.customTargeting.put(key, value);
            }
            return this;
        }

        public Builder addCustomTargeting(final String key, final List<String> list) {
            // Each element is followed by a comma, so ["x", "y"] is stored as "x,y,". A null key
            // or a null or empty list is ignored.
            if (list != null && !list.isEmpty() && key != null) {
                String joined = "";
                for (int i = 0; i < list.size(); ++i) {
                    joined = joined + list.get(i) + ",";
                }
                AdRequest.customTargeting.put(key, joined);
            }
            return this;
        }

        /**
         * Appends the keyword plus a comma to the shared string; a null argument is appended as
         * the text "null".
         */
        public Builder addKeyword(final String keyword) {
            AdRequest.keywords = AdRequest.keywords + keyword + ",";
            return this;
        }

        public AdRequest build() {
            return this.adRequest;
        }

        public Builder setBirthday(final Date birthday) {
            AdRequest.birthday = birthday;
            return this;
        }

        public Builder setContentUrl(final String contentUrl) {
            AdRequest.contentUrl = contentUrl;
            return this;
        }

        /**
         * Accepts any int; buildUrl sends "m" for GENDER_MALE and "f" for everything else.
         */
        public Builder setGender(final int gender) {
            AdRequest.gender = gender;
            return this;
        }

        public Builder setIsDesignedForFamilies(final boolean designedForFamilies) {
            AdRequest.designedForFamilies = designedForFamilies;
            return this;
        }

        public Builder setLocation(final Location location) {
            AdRequest.location = location;
            return this;
        }

        public Builder setRequestAgent(final String requestAgent) {
            AdRequest.requestAgent = requestAgent;
            return this;
        }

        public Builder tagForChildDirectedTreatment(final boolean childDirected) {
            AdRequest.childDirected = childDirected;
            return this;
        }
    }
}
