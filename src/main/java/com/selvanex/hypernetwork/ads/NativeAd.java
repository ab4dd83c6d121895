/*
 * Loads and shows one native ad. load() builds an AdRequest, sends it through an AdLoader and
 * hands the first ad in the reply to loadResponse; the second constructor calls loadResponse
 * directly on an already fetched response. loadResponse copies the creative data into fields, then
 * either marks the ad loaded at once or first parses its VAST tag. After onAdLoaded,
 * registerViewForInteraction binds the ad to a view tree: click and touch handling on every view,
 * plus a visibility catcher that starts impression tracking. A static weak registry keeps each
 * view bound to one ad at a time, and unregisterView undoes the binding and clears most state.
 */
package com.selvanex.hypernetwork.ads;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvanex.hypernetwork.ads.internal.DisplayAdController;
import com.selvanex.hypernetwork.ads.internal.server.AdLoader;
import com.selvanex.hypernetwork.ads.internal.server.AdRequest;
import com.selvanex.hypernetwork.ads.internal.server.HadLoaderListener;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.server.ImpressionUrlLoader;
import com.selvanex.hypernetwork.ads.internal.server.LoadClickUrl;
import com.selvanex.hypernetwork.ads.internal.util.Constants;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.MediaViewContentSetter;
import com.selvanex.hypernetwork.ads.internal.util.Util;
import com.selvanex.hypernetwork.ads.internal.util.ViewActionsTools;
import com.selvanex.hypernetwork.ads.internal.vast.VASTManager;
import com.selvanex.hypernetwork.ads.internal.vast.VASTManagerInterface;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTTracking;
import com.selvanex.hypernetwork.ads.internal.vast.events.VASTEvents;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.VASTVideoPlayerEvent;
import com.selvanex.hypernetwork.ads.internal.visibilitycheckers.ImpressionTracker;
import com.selvanex.hypernetwork.ads.internal.visibilitycheckers.ImpressionTrackerListener;
import com.selvanex.hypernetwork.ads.internal.visibilitycheckers.VisibilityChangedCatcherView;
import com.selvanex.hypernetwork.ads.internal.visibilitycheckers.VisibilityChangedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class NativeAd implements Ad {
    /**
     * Each constant carries a fixed numeric value, returned by getCacheFlagValue; ALL is a set
     * holding every constant.
     */
    public enum MediaCacheFlag {
        NONE(0),
        ICON(1),
        IMAGE(2),
        VIDEO(3);

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);

        private final long flagValue;

        private MediaCacheFlag(long flagValue) {
            this.flagValue = flagValue;
        }

        public long getCacheFlagValue() {
            return flagValue;
        }
    }


    /**
     * Immutable holder for a media URL and its pixel size, built from the response creatives or
     * from JSON.
     */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        /**
         * Returns null for a null object; a missing width or height becomes 0, so {"url":"u"}
         * gives an Image of 0 by 0.
         */
        public static Image fromJSONObject(JSONObject obj) {
            if (obj != null) {
                final String url = obj.optString("url");
                if (url != null) {
                    final int width = obj.optInt("width", 0);
                    final int height = obj.optInt("height", 0);
                    return new Image(url, width, height);
                }
            }
            return null;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class Rating {
        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        /**
         * A missing value or scale defaults to 0, and either being 0 yields null:
         * {"value":4.5,"scale":5} gives Rating(4.5, 5), while {"value":0,"scale":5} gives null.
         */
        public static Rating fromJSONObject(JSONObject obj) {
            if (obj != null) {
                final double value = obj.optDouble("value", 0);
                final double scale = obj.optDouble("scale", 0);
                if (value != 0 && scale != 0) {
                    return new Rating(value, scale);
                }
            }
            return null;
        }

        public double getScale() {
            return scale;
        }

        public double getValue() {
            return value;
        }
    }

    /**
     * One instance is created per registration and set as both the click and the touch listener on
     * every clickable view. onTouch stores the ad geometry on each ACTION_DOWN, and getTouchData
     * reports it.
     */
    private class ActionListeners implements View.OnClickListener, View.OnTouchListener {
        private int adHeight;

        private int adWidth;
        private float adPositionX;

        private float adPositionY;

        private int visibleWidth;

        private int visibleHeight;

        private int clickX;

        private int clickY;

        /**
         * Builds a new map from the values stored at the last ACTION_DOWN; every entry is "0" (or
         * "0.0" for positions) until a down event has been seen.
         */
        public Map<String, String> getTouchData() {
            Map<String, String> data = new HashMap<String, String>();

            data.put("clickX", String.valueOf(clickX));
            data.put("clickY", String.valueOf(clickY));
            data.put("width", String.valueOf(adWidth));
            data.put("height", String.valueOf(adHeight));
            data.put("adPositionX", String.valueOf(adPositionX));
            data.put("adPositionY", String.valueOf(adPositionY));
            data.put("visibleWidth", String.valueOf(visibleWidth));
            data.put("visibleHeight", String.valueOf(visibleHeight));

            return data;
        }

        @Override
        public void onClick(View view) {
            // A missing touch only logs an error; the click still goes ahead.
            if (!viewActionsTools.isTouched()) {
                HADLog.e("No touch data recorded, please ensure touch events reach the hadAd View by returning false"
                        + " if you intercept the event.");
            }

            viewActionsTools.getTouchData();

            // Click trackers from the response are sent before the destination URL is chosen, so
            // they fire even if the click is then abandoned.
            Util.sendClicktrackers(context, ad.clicktrackers);
            String url = clickUrl;

            // Use clickurl in vast if exists
            if (vastAd != null && vastAd.creative != null && vastAd.creative.clickUrl != null
                    && !vastAd.creative.clickUrl.isEmpty()) {
                // A non-empty VAST click URL replaces the response click URL. If it lacks "http",
                // the click stops here: no URL is opened and the listener is not told.
                url = vastAd.creative.clickUrl;

                if (url == null || !url.contains("http")) {
                    HADLog.e("Click url is not available");
                    return;
                }

                // Every VAST tracking event named "ClickTracking" is sent, each to its own URL.
                for (VASTTracking trackings : vastAd.creative.events) {
                    if (trackings.event.equals("ClickTracking")) {
                        VASTEvents.sendEventToURL(trackings.url, "ClickTracking");
                        HADLog.e("ClickTracking for url=" + trackings.url);

                    }
                }
            }

            // The chosen URL is opened together with the redirect value taken from the response
            // settings.
            new LoadClickUrl(context).execute(url, redirectParam);

            if (listener != null) {
                listener.onAdClicked(NativeAd.this);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Every touch action is recorded, not only ACTION_DOWN, so isTouched can be true by
            // the time onClick runs.
            viewActionsTools.recordTouch(motionEvent, adView);

            // Geometry is captured only on ACTION_DOWN, and only while a view is registered.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && adView != null) {
                adWidth = adView.getWidth();
                adHeight = adView.getHeight();

                // Setting the X and Y coordinates of the ad on the screen. This
                // we use getLocationInWindow.
                final int[] formLocation = new int[2];
                adView.getLocationInWindow(formLocation);

                adPositionX = formLocation[0];
                adPositionY = formLocation[1];

                Rect bounds = new Rect();
                // The globally visible rectangle gives the size of the part of the ad actually on
                // screen, which can be smaller than its full width and height.
                adView.getGlobalVisibleRect(bounds);

                visibleWidth = bounds.width();
                visibleHeight = bounds.height();

                final int[] clickLocation = new int[2];
                view.getLocationInWindow(clickLocation);

                // Translates the touch from the touched view's coordinates into the ad view's
                // coordinates, since the touched view may be a child. Example: a child at window x
                // 300 and an ad at window x 100; a touch at x 20 in the child gives clickX = 20 +
                // 300 - 100 = 220.
                clickX = (int) motionEvent.getX() + clickLocation[0] - formLocation[0];
                clickY = (int) motionEvent.getY() + clickLocation[1] - formLocation[1];
            }

            // Returns false when no app listener is set or it does not consume the event, so the
            // view's own touch handling still runs and can deliver onClick.
            return touchListener != null && touchListener.onTouch(view, motionEvent);
        }
    }

    private VASTAd vastAd;
    /**
     * Static, with weak keys and weak values, so neither a view nor an ad is kept alive by the
     * registry. It maps each registered view to the ad currently bound to it.
     */
    private static WeakHashMap<View, WeakReference<NativeAd>> viewRegistry = new WeakHashMap<>();

    private VisibilityChangedCatcherView visibilityCatcher;

    private long loadStartTime;

    /**
     * Written by the visibility catcher each time the registered view's visibility changes.
     */
    private int visibility;

    private ViewActionsTools viewActionsTools = new ViewActionsTools();

    private HadResponse.Ad ad;

    private String clickUrl;

    private boolean adLoaded = false;
    private String title;

    private Double viewability;

    private ActionListeners actionListeners;

    /**
     * Volatile, so a write made by the loader callback on one thread is seen by a later load()
     * call on another.
     */
    private volatile boolean loading;

    private DisplayAdController displayAdController = null;
    private String placementId;
    private String adCallToAction;
    private Image coverImage;
    private Image icon;
    private String adBody;
    private Class adapterClass;
    private AdRequest adRequest;

    private String[] content;
    private View adView;

    private ImpressionTrackerListener impressionListener;

    private boolean impressed;
    private HadResponse response;
    private View.OnTouchListener touchListener;
    private List<Image> carousel;
    private final Context context;
    private AdListener listener;

    /**
     * Filled from the response settings and passed along with every opened click URL.
     */
    public String redirectParam = "";

    /**
     * Chooses the request type in load(): "native" when false, "native|native_video" when true.
     */
    private boolean videoAllowed = true;

    public void allowVideo(boolean videoAllowed) {
        this.videoAllowed = videoAllowed;
    }

    /**
     * A null or empty placementId throws IllegalArgumentException. Nothing is requested until
     * loadAd is called.
     */
    public NativeAd(Context context, String placementId) {
        this.clickUrl = "";
        this.impressed = false;
        if (placementId == null || placementId.length() == 0) {
            HADLog.e("PLACEMENT cannot be null or empty");
            throw new IllegalArgumentException("User Id cannot be null or empty");
        }

        this.context = context;
        this.placementId = placementId;

        Util.prepareAndroidAdId(context);
    }

    /**
     * Builds an ad from a response that was already fetched, using the ad at adIndex. placementId
     * stays null on this path.
     */
    public NativeAd(Context context, HadResponse response, int adIndex, AdListener listener) {
        this.clickUrl = "";
        this.impressed = false;
        this.context = context;
        this.listener = listener;
        // The listener is assigned above because loadResponse can report onAdLoaded or onError
        // before this constructor returns.
        loadResponse(response, adIndex);
    }

    /**
     * Matches the adapter class by its full name, ignoring case. This check decides what
     * getImpressionTrackers and getClickDestinationUrl return.
     */
    private boolean isMopubAdapter() {
        return adapterClass != null &&
                adapterClass.getName().equalsIgnoreCase("com.mopub.nativeads.SelvanexNativeMopub");
    }

    private void loadResponse(HadResponse response, int adIndex) {
        this.response = response;

        // Viewability is stored even when the response has no ads.
        setViewability(response.settings.viewability);

        // An empty ad list reports NO_FILL, and adLoaded stays false.
        if (response.getAds().isEmpty()) {
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        } else {
            // adIndex must be below the number of ads in the response.
            this.ad = response.getAds().get(adIndex);
            HadResponse.Creatives creative = this.ad.creatives;

            if (creative != null) {
                if (creative.icon != null) {
                    setIcon(new Image(creative.icon.url, creative.icon.getWidth(), creative.icon.getHeight()));
                }

                if (creative.image != null) {
                    setCoverImage(new Image(creative.image.url, creative.image.getWidth(), creative.image.getHeight()));
                }

                if (creative.carousel != null) {
                    List<Image> carousel = new ArrayList<Image>();
                    for (int i = 0; i < creative.carousel.size(); i++) {
                        carousel.add(
                                new Image(creative.carousel.get(i).url, creative.carousel.get(i).getWidth(),
                                        creative.carousel.get(i).getHeight()));
                    }
                    setCarousel(carousel);
                }

                if (creative.vast_tag != null) {
                    // setVideoUrl writes into this.ad, so it may only run after the assignment
                    // above.
                    setVideoUrl(creative.vast_tag);
                }
            }

            // A usable ad needs either an http click url or a VAST tag
            if ((ad.click_url != null && ad.click_url.contains("http")) || (creative != null && creative.vast_tag != null)) {
                // When only a VAST tag qualified the ad, the click URL copied here can be null or
                // lack "http".
                clickUrl = ad.click_url;
                redirectParam = response.getSettings().redirect;

                if (ad.title != null) {
                    setAdTitle(ad.title);
                }

                if (ad.description != null) {
                    setAdBody(ad.description);
                }

                if (ad.cta != null) {
                    setAdCallToAction(ad.cta);
                }

                // With a non-empty VAST tag, the ad counts as loaded only after loadVast reports a
                // parsed ad. An empty tag falls through to immediate loading.
                if (getVastTag() != null && !getVastTag().isEmpty()) {
                    loadVast();
                } else {
                    adLoaded = true;

                    if (listener != null) {
                        listener.onAdLoaded(this);
                    }
                }
            } else {
                // Neither an http click URL nor a VAST tag: the ad reports NO_FILL and stays
                // unloaded.
                HADLog.e("Click url cannot be setting up");
                if (listener != null) {
                    listener.onError(this, AdError.NO_FILL);
                }
            }

        }
    }

    private void setVastAd(VASTAd vastAd) {
        this.vastAd = vastAd;
    }

    private void setViewability(Double viewability) {
        this.viewability = viewability;
    }

    private void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    private void setTouchListeners(View v) {
        v.setOnClickListener(actionListeners);
        v.setOnTouchListener(actionListeners);
    }

    /**
     * Checks the arguments first; these throw even when the ad is not loaded. Then it unbinds any
     * old view, records the new view in the registry, adds the visibility catcher and wires the
     * listeners.
     */
    private void registerView(View nativeView, ArrayList<View> clickableViews) {
        if (nativeView == null) {
            throw new IllegalArgumentException("Must provide a View");
        }

        if (clickableViews == null || clickableViews.size() == 0) {
            throw new IllegalArgumentException("Invalid set of clickable views");
        }

        // An ad that is not loaded is not registered; this only logs an error.
        if (!isAdLoaded()) {
            HADLog.e("Ad not loaded");
            return;
        }

        // Registering again first takes this ad's handling off the earlier view; the ad keeps its
        // response and listener.
        if (adView != null) {
            HADLog.w("Native Ad was already registered with a View. Auto unregistering and proceeding.");
            detachView();
        }

        // Another ad bound to this view is fully unregistered, which clears its state, while this
        // ad's own earlier view is only detached. Since detachView has already removed that
        // earlier view from the registry, registering the same view again takes only the detach
        // path.
        if (viewRegistry.containsKey(nativeView)) { // already registered
            HADLog.w("View already registered with a NativeAd. Auto unregistering and proceeding.");
            viewRegistry.get(nativeView).get().unregisterView();
        }

        // A new ActionListeners instance resets the recorded touch geometry to zero.
        actionListeners = new ActionListeners();
        adView = nativeView;
        viewRegistry.put(nativeView, new WeakReference<NativeAd>(this));

        // Only a ViewGroup can hold the catcher. A plain View gets click handling but no
        // visibility or impression tracking.
        if (adView instanceof ViewGroup) {
            visibilityCatcher = new VisibilityChangedCatcherView(nativeView.getContext(), new VisibilityChangedListener() {
                @Override
                public void visibilityChanged(int visibility) {
                    NativeAd.this.setVisibility(visibility);
                    // Until an impression is confirmed, each change to VISIBLE builds a new
                    // listener, and for a non-VAST ad a new tracker.
                    if (visibility == View.VISIBLE && !impressed) {
                        impressionListener = new ImpressionTrackerListener() {
                            @Override
                            public void onAdViewImpressed() {
                                // Set before the beacons are sent, so later visibility changes
                                // stop starting trackers.
                                impressed = true;

                                if (ad != null) {
                                    // Each beacon URL in the ad is sent with its own
                                    // ImpressionUrlLoader.
                                    for (int i = 0; i < ad.beacons.size(); i++) {
                                        new ImpressionUrlLoader(context).execute(ad.beacons.get(i));
                                    }
                                } else {
                                    HADLog.w("Impression failed. Cannot get impression url(s)");
                                }

                            }

                            @Override
                            public void onAdViewImpressedFailed(String reason) {
                                HADLog.w("Impression failed. " + reason);
                            }
                        };

                        // Only non-VAST ads get an ImpressionTracker here, with getIntViewability
                        // as its threshold; for VAST ads the listener is built but never handed to
                        // a tracker.
                        if (getVastTag() == null || getVastTag().trim().isEmpty()) {
                            int viewabilityToUse = getIntViewability();
                            new ImpressionTracker(context, adView, viewabilityToUse,
                                    impressionListener, false);
                        }
                    }
                }
            });

            ViewGroup viewGroup = (ViewGroup) nativeView;
            // The catcher is added as a child of the ad view, which is why detachView has to
            // remove it again.
            viewGroup.addView(visibilityCatcher);
        }

        for (View view : clickableViews) {
            setTouchListeners(view);
        }
    }

    /**
     * Takes the click and touch listeners off the registered view and its children, and the
     * visibility catcher out of it.
     */
    private void detachView() {
        // Walks the view's current tree, not the list given at registration, so views added later
        // lose their listeners too, including any listeners the app set itself.
        if (adView instanceof ViewGroup) {
            ((ViewGroup) adView).removeView(visibilityCatcher);
        }
        ArrayList<View> views = new ArrayList<>();
        collectViews(views, adView);
        for (View view : views) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        // Removing the entry lets another ad bind this view without unregistering this one.
        viewRegistry.remove(adView);
    }

    /**
     * Does nothing when no view is registered. It clears the response, the creatives and the
     * listeners, but keeps title, carousel, viewability and adLoaded.
     */
    public void unregisterView() {
        if (adView != null) {
            detachView();
            adView = null;
            placementId = null;
            listener = null;
            content = null;
            icon = null;
            coverImage = null;
            touchListener = null;
            adBody = null;
            adCallToAction = null;
            visibilityCatcher = null;
            actionListeners = null;
            clickUrl = null;
            redirectParam = null;
            ad = null;
            response = null;
            vastAd = null;
            adRequest = null;
            adapterClass = null;
            impressionListener = null;
            impressed = false;

            // Only asks the runtime to collect garbage; it does not force a collection.
            System.gc();
        }
    }

    private void setAdTitle(String title) {
        this.title = title;
    }

    /**
     * Depth-first, with each parent before its children. Example: a root with children A (which
     * holds A1) and B gives [root, A, A1, B].
     */
    private void collectViews(ArrayList<View> views, View view) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup grp = (ViewGroup) view;
            for (int x = 0; x < grp.getChildCount(); x++) {
                collectViews(views, grp.getChildAt(x));
            }
        }
    }

    /**
     * Register a view to the ad. The view and all its descendants become
     * clickable views of the ad.
     *
     * @param nativeView the view showing the ad
     */
    public void registerViewForInteraction(View nativeView) {
        // The whole current tree, root included, becomes clickable. Views added later get no
        // listeners.
        ArrayList<View> clickableViews = new ArrayList<>();
        collectViews(clickableViews, nativeView);
        registerView(nativeView, clickableViews);
    }

    @Override
    public void destroy() {
        // Only drops the controller reference; the registered view and the listeners stay in
        // place.
        if (displayAdController != null) {
            displayAdController = null;
        }
    }

    /**
     * Get the Body String for an ad if available. Its is recommended that you
     * check this value before rendering
     *
     * @return The Body String for the ad.
     */
    public String getAdBody() {
        return adBody;
    }

    /**
     * Get the Call To Action String for an ad if available. Its is recommended
     * that you check this value before rendering.
     *
     * @return The call to action String for the ad.
     */
    public String getAdCallToAction() {
        return adCallToAction;
    }

    public AdListener getAdListener() {
        return listener;
    }

    /**
     * Get the android Placement ID for an ad if available. Recommended that you
     * check this value before rendering.
     *
     * @return The placement id of this ad
     */
    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * Get the android Impression Trackers for an ad if available. Recommended
     * that you check this value before rendering.
     *
     * @return The list of impression trackers for this ad
     */
    public List<String> getImpressionTrackers() {
        List<String> ret = new ArrayList<String>();
        // Returns the ad's own beacon list, not a copy, and only when the ad was set up through
        // the MoPub adapter; otherwise it returns an empty list.
        if (isMopubAdapter() && ad.beacons != null) {
            return ad.beacons;
        }

        return ret;
    }

    /**
     * Get the android click destination url for an ad.
     *
     * @return The click url when used through the MoPub adapter, otherwise an empty string
     */
    public String getClickDestinationUrl() {
        if (isMopubAdapter()) {
            return clickUrl;
        }

        return "";
    }

    /**
     * Get the View of this ad
     *
     * @return The view of this ad
     */
    public View getAdView() {
        return adView;
    }

    /**
     * Get the Cover Image for an ad if available. Recommended that you check
     * this value before rendering
     *
     * @return The Cover Image for the ad
     */
    public Image getAdCoverImage() {
        return coverImage;
    }

    /**
     * Get the Image for the ad's carousel if available. Recommended that you
     * check this value before rendering
     *
     * @return The Carousel Image List for the ad
     */
    public List<Image> getCarousel() {
        return carousel;
    }

    /**
     * Get the Icon Image for an ad if available. Recommended that you check
     * this value before rendering
     *
     * @return The Icon Image for the ad
     */
    public Image getAdIcon() {
        return icon;
    }

    /**
     * Getting title from ad response
     *
     * @return The Title for an ad if available. Recommended that you check this value before rendering
     */
    public String getAdTitle() {
        return title;
    }

    /**
     * Get the Viewability for an ad if available
     *
     * @return The Viewability for the ad (Double)
     */
    public Double getViewability() {
        return viewability;
    }

    /**
     * Get the Viewability for an ad if available
     *
     * @return The Viewability for the ad (Integer)
     */
    public int getIntViewability() {
        // Multiplies by 1000 and truncates: 1.5 gives 1500 and 0.25 gives 250. A null viewability
        // uses the default from Constants.
        return viewability == null ? Constants.VIEWABILITY_DEFAULT_TIME : (int) (viewability.doubleValue() * 1000);
    }

    /**
     * Get the Video Vast ad for an ad if available
     *
     * @return The Vast Ad
     */
    public VASTAd getVideoVastAd() {
        return vastAd;
    }

    /**
     * Check if the ad is loaded
     *
     * @return true if the ad is loaded
     */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Reads the same flag as isAdLoaded.
     */
    public boolean isLoaded() {
        return adLoaded;
    }

    /**
     * Load the ad with default bundle
     */
    @Override
    public void loadAd() {
        // Always passes a set holding only NONE.
        load(EnumSet.of(MediaCacheFlag.NONE));
    }

    public void setAdBody(String body) {
        this.adBody = body;
    }

    public void setAdCallToAction(String callToAction) {
        this.adCallToAction = callToAction;
    }

    private void setCarousel(List<Image> carousel) {
        this.carousel = carousel;
    }

    public void setContent(String... content) {
        this.content = content;
    }

    private void setCoverImage(Image coverImage) {
        this.coverImage = coverImage;
    }

    private void setIcon(Image icon) {
        this.icon = icon;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    private void setVideoUrl(String videoUrl) {
        // Stores the tag on the response ad object, so this.ad must not be null here.
        ad.video = videoUrl;
    }

    public void setClass(Class className) {
        this.adapterClass = className;
    }

    public void setAdListener(AdListener adListener) {
        this.listener = adListener;
    }

    public void setAdRequest(AdRequest request) {
        this.adRequest = request;
    }


    /**
     * Does nothing if either argument is null; otherwise MediaViewContentSetter fetches the URL
     * and puts it into the ImageView.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image == null || view == null) {
            return;
        }

        new MediaViewContentSetter(view).exec(image.getUrl());
    }

    String getVastTag() {
        // Throws a NullPointerException when ad is null, for example after unregisterView.
        return ad.creatives == null ? null : ad.creatives.getVast_tag();
    }

    /**
     * Parses the ad's VAST tag and reports back through the callbacks below. A parsed ad marks
     * this ad loaded; no ad found or a creative error reports NO_FILL; the other callbacks only
     * log.
     */
    private void loadVast() {
        VASTManager vastManager = new VASTManager(context, new VASTManagerInterface() {

            @Override
            public void playerEvent(VASTVideoPlayerEvent event) {
                HADLog.d("didEvent=" + event.name());
            }

            @Override
            public void didNotFindAds() {
                HADLog.d("didNotFindAds");
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }

            @Override
            public void didStartAd() {
                HADLog.d("didStartAd");
            }

            @Override
            public void didStartCreative() {
                HADLog.d("didStartCreative");
            }

            @Override
            public void didEndOfCreative() {
                HADLog.d("didEndOfCreative");
            }

            @Override
            public void didEndAd() {
                HADLog.d("didEndAd");
            }

            @Override
            public void didEndAllAds() {
                HADLog.d("didEndAllAds");
            }

            @Override
            public void didReachFirstQuartileOfCreative() {
                HADLog.d("didReachFirstQuartileOfCreative");
            }

            @Override
            public void didReachMidpointOfCreative() {
                HADLog.d("didReachMidpointOfCreative");
            }

            @Override
            public void didReachThirdQuartileOfCreative() {
                HADLog.d("didReachThirdQuartileOfCreative");
            }

            @Override
            public void didAdParseAndLoad(VASTAd vastAd) {
                // vastAd and adLoaded are set before the listener runs, so code in onAdLoaded can
                // read both.
                NativeAd.this.setVastAd(vastAd);
                NativeAd.this.adLoaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }

            @Override
            public void didCreativePrepared() {
                HADLog.d("didCreativePrepared");
            }

            @Override
            public void didHaveErrorForCreative() {
                HADLog.d("didHaveErrorForCreative");
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }

            @Override
            public void didGoToURL(String type, List<String> clicktrackers) {
                HADLog.d("didGoToURL");
            }

            @Override
            public void didClickOnPlayer() {
                HADLog.d("didClickOnPlayer");
            }

            @Override
            public void didDoubleClickOnPlayer() {
                HADLog.d("didDoubleClickOnPlayer");
            }

            @Override
            public void didClickOnClose() {
                HADLog.d("didClickOnClose");
            }

        }, false);

        vastManager.parseVASTURL(context, getVastTag());
    }

    /**
     * A second load while the first is pending throws; loading is cleared when the load succeeds
     * or fails.
     */
    private void load(EnumSet<MediaCacheFlag> enumSet) {
        // A pending load throws IllegalStateException, and so does a call after a successful load
        // that was never reset.
        if (loading) {
            throw new IllegalStateException("loadAd cannot be called more than once");
        }
        loadStartTime = System.currentTimeMillis();
        loading = true;


        // A request given through setAdRequest is kept but always re-initialised with the current
        // context and placementId.
        if (adRequest == null) {
            adRequest = new AdRequest(context, placementId);
        } else {
            // always refresh
            adRequest.init(context, placementId);
        }

        // Setting up content
        adRequest.setContent(content);

        // Setting up type
        if (!videoAllowed) {
            adRequest.setType("native");
        } else {
            adRequest.setType("native|native_video");
        }

        // The loader starts its request in its constructor; the listener is set right after.
        AdLoader al = new AdLoader(context, adRequest.toString());

        al.setOnLoadListener(new HadLoaderListener() {
            @Override
            public void onError(AdError error) {
                // loading is cleared before the listener runs, so the listener can call loadAd
                // again.
                loading = false;
                if (listener != null) {
                    listener.onError(NativeAd.this, error);
                }
            }

            @Override
            public void onLoad(HadResponse response) {
                // Cleared before loadResponse, so a listener reacting to onAdLoaded or onError can
                // start a new load.
                loading = false;
                // The single-ad path always takes the first ad in the response.
                loadResponse(response, 0);
            }
        });
    }
}
