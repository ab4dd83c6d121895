/*
 * Static helpers shared by the SDK: identifiers, device and screen facts, location, the
 * advertising ID, fire-and-forget tracking requests, and a small string store. The store is one
 * private SharedPreferences file named after the app package. read, write and remove all open that
 * same file, and prepareAndroidAdId writes the advertising ID there under "androidAdId" while also
 * caching it in a static field. sendImpressions and sendClicktrackers start one AsyncTask per URL
 * and return at once.
 */
package com.selvanex.hypernetwork.ads.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selvanex.hypernetwork.ads.internal.server.ClicktrackersUrlLoader;
import com.selvanex.hypernetwork.ads.internal.server.ImpressionUrlLoader;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class Util {
    private final Context context;
    /**
     * Process-wide cache filled by prepareAndroidAdId's background task; while it is null, each
     * later call starts another lookup.
     */
    private static String advertisingId;

    public Util(Context context) {
        this.context = context;
    }

    public static String generateUniqueId() {
        // Strips the hyphens from a random UUID, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * One action string per placement, e.g. "com.selvanex.hypernetwork:abc" for placement "abc".
     */
    public static String generateReceiverAction(String placementId) {
        return "com.selvanex.hypernetwork:" + placementId;
    }

    public static String getBundleID(Context context) {
        return context.getPackageName();
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static String getMccMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator returns MCC and MNC run together; only a 6-character value is split
        // 3+3, e.g. "123456" becomes "123-456", while any other length, including 5 digits or
        // empty, yields the literal string "null".
        String mccMnc = tm.getNetworkOperator();
        if (!TextUtils.isEmpty(mccMnc) && mccMnc.length() == 6) {
            mccMnc = mccMnc.substring(0, 3) + '-' + mccMnc.substring(3);
        }else{
            mccMnc = "null";
        }
        return mccMnc;
    }

    public static String getDefaultUserAgentString(Context context) {
        // A WebView is built only to read its user agent; both URL loaders call this from their
        // constructors.
        WebView wv = new WebView(context);
        WebSettings settings = wv.getSettings();
        return settings.getUserAgentString();
    }

    public static Location getLocation(Context context) {
        // Get the location manager
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Empty Criteria with enabledOnly false can pick a disabled provider, so the last known
        // fix returned may be old.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        if (bestProvider == null) {
            return null;
        }
        // Either fine or coarse permission is enough; with neither granted the method returns null
        // instead of letting getLastKnownLocation throw SecurityException.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return locationManager.getLastKnownLocation(bestProvider);
    }

    public static boolean isOrientationLandscape(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return false;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                return true;
            // Unspecified, sensor, user and any other values count as neither orientation, so both
            // helpers return false for them.
            default:
                return false;
        }
    }

    public static boolean isOrientationPortrait(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return true;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
            default:
                return false;
        }
    }

    public static int getScreenSideSize(Context context, String direct) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // direct must be "width" or "height"; any other string gives 0, and null throws
        // NullPointerException.
        if (direct.equals("width")) {
            return screenWidth;
        } else if (direct.equals("height")) {
            return screenHeight;
        } else {
            return 0;
        }
    }

    public static void prepareAndroidAdId(final Context context) {
        // Because of the static cache this does nothing once an ID has been fetched in this
        // process.
        if (advertisingId == null) {
            // Without Google Play services nothing is fetched and advertisingId stays null.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // getAdvertisingIdInfo blocks, which is why it runs in doInBackground
                            // and not on the calling thread.
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            advertisingId = adInfo.getId();
                            // Persisting lets read(context, "androidAdId") return the ID in later
                            // sessions; any exception is only printed and leaves the stored value
                            // unchanged.
                            Util.write(context, "androidAdId", advertisingId);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute();
            }
        }
    }

    public static void sendImpressions(Context context, List<String> impressions) {
        if (impressions != null && !impressions.isEmpty()) {
            for (int index = 0; index < impressions.size(); ++index) {
                // Each URL gets its own task; execute uses the default serial executor, so the
                // requests run one after another, not in parallel.
                new ImpressionUrlLoader(context).execute(impressions.get(index));
            }
        }
    }

    public static void sendClicktrackers(Context context, List<String> clicktrackers) {
        if (clicktrackers != null && !clicktrackers.isEmpty()) {
            for (int index = 0; index < clicktrackers.size(); ++index) {
                // Same pattern as sendImpressions, with one ClicktrackersUrlLoader per URL.
                new ClicktrackersUrlLoader(context).execute(clicktrackers.get(index));
            }
        }
    }

    public static String read(Context context, String key) {
        // Preferences file named after the package, in private mode.
        SharedPreferences settings = context.getSharedPreferences(getBundleID(context), Context.MODE_PRIVATE);
        // A missing key reads as the empty string, so callers cannot tell it from a stored empty
        // value.
        return settings.getString(key, "");
    }

    public static void write(Context context, String key, String value) {
        SharedPreferences.Editor settings = context.getSharedPreferences(getBundleID(context), Context.MODE_PRIVATE).edit();
        settings.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        settings.commit();
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor settings = context.getSharedPreferences(getBundleID(context), Context.MODE_PRIVATE).edit();
        settings.remove(key);
        // Uses the same file as read and write, so the key reads as empty afterwards.
        settings.commit();
    }
}
