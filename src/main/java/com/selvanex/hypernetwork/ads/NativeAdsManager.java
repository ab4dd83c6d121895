package com.selvanex.hypernetwork.ads;

import android.content.Context;

import com.selvanex.hypernetwork.ads.internal.server.AdLoader;
import com.selvanex.hypernetwork.ads.internal.server.AdRequest;
import com.selvanex.hypernetwork.ads.internal.server.HadLoaderListener;
import com.selvanex.hypernetwork.ads.internal.server.HadResponse;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.Util;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
* Manager for NativeAd(s). Used for loading multiple NativeAd's.
* To check if the ads are loaded use NativeAdsManager.Listener#onAdsLoaded() callback
*/
public class NativeAdsManager {
	/**
	 * Callbacks for the batch load as a whole.
	 */
	public interface Listener {
		void onAdError(AdError error);
		void onAdsLoaded();
	}

    private Listener listener;

    private int adCount = 1;
    private int nextIndex;

    private final Context context;
    private final String placementId;
    private AdRequest adRequest;
    private List<NativeAd> ads;
    private String[] content;
    private boolean loading = false;
    private boolean videoAllowed = true;

    /**
     * @param context
     * @param placementId
     * @param adCount max number of ads
     */
    public NativeAdsManager(Context context, String placementId, int adCount) {
        // Same placement id check as NativeAd.
        if (placementId == null || placementId.length() == 0) {
            HADLog.e("PLACEMENT cannot be null or empty");
            throw new IllegalArgumentException("User Id cannot be null or empty");
        }

    	this.context = context;
      	this.placementId = placementId;
      	this.adCount = adCount;
      	this.ads = new ArrayList<NativeAd>(adCount);
        this.nextIndex = 0;

      	Util.prepareAndroidAdId(context);
    }

    /**
     * listener for NativeAdsManager
     * @param listener
     */
    public void setListener(Listener listener) {
    	this.listener = listener;
    }

    public void loadAds() {
        load(EnumSet.of(NativeAd.MediaCacheFlag.NONE));
    }

    /**
     * Requests up to adCount ads in one call; a second call while loading throws.
     */
    private void load(EnumSet<NativeAd.MediaCacheFlag> enumSet) {
        if (loading) {
            throw new IllegalStateException("loadAd cannot be called more than once");
        }

        loading = true;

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

        // The limit asks the server for at most adCount ads.
        adRequest.setLimit(adCount);

        AdLoader al = new AdLoader(context, adRequest.toString());

        al.setOnLoadListener(new HadLoaderListener() {
            @Override
            public void onError(AdError error) {
                loading = false;
                if (listener != null) {
                    listener.onAdError(error);
                }
            }

            @Override
            public void onLoad(HadResponse response) {
                if (response.getAds().isEmpty()) {
                    loading = false;
                    if (listener != null) {
                        listener.onAdError(AdError.NO_FILL);
                    }
                } else {

	                // Shared listener that collects each ad once it reports loaded and removes it
	                // if it reports an error; onAdsLoaded fires once every ad has reported.
	                AdListener adListener = new AdListener() {
		                int unreported = response.getAds().size();

		                @Override
		                public void onAdLoaded(Ad ad) {
                            if (ad != null) {
                                ads.add((NativeAd) ad);
                            }
                            reported();
		                }

		                @Override
		                public void onError(Ad ad, AdError error) {
		                	if (ads != null && !ads.isEmpty()) {
                                ads.remove(ad);
                            }
                            reported();
		                }

		                private void reported() {
                            if (--unreported == 0 && listener != null) {
                                listener.onAdsLoaded();
                            }
		                }

		                @Override
		                public void onAdClicked(Ad ad) {
		                }
	                };

	                // Each NativeAd loads itself in its constructor; ads with a VAST tag report only
	                // when their parse finishes.
	                for (int i = 0; i < response.getAds().size(); i++) {
	                    new NativeAd(context, response, i, adListener);
	                }

                    loading = false;
                }

            }
        });
    }

    /**
     * whether video ads may be requested
     * @param videoAllowed
     */
    public void allowVideo(boolean videoAllowed) {
        this.videoAllowed = videoAllowed;
    }

    /**
     * Destroys all Ads held by this NativeAdsManager
     */
    public void destroy() {
        if (ads.size() != 0) {
    	    for (int i = 0; i < ads.size(); i++) {
    	    	ads.get(i).destroy();
    	    }
        }
    }

    /**
     * @return number of current loaded Ad(s)
     */
    public int getUniqueNativeAdCount() {
		return ads.size();
    }

    /**
     * Get next NativeAd from the collection.
     */
    public NativeAd nextNativeAd() {
        NativeAd retval = null;

        if (ads.size() != 0 && hasNext()) {
            retval = ads.get(nextIndex);
            nextIndex++;
    	}

        return retval;
    }

    public boolean hasNext() {
    	return (nextIndex < ads.size());
    }

    public void setAdRequest(AdRequest request) {
        this.adRequest = request;
    }

    public void setContent(String... content) {
        this.content = content;
    }
}
