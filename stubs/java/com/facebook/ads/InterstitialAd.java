// Stand-in for Facebook Audience Network's interstitial (see AudienceNetworkAds.java): loads report
// loaded on the main thread; show only reports displayed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Audience Network's show opens a full-screen ad; this stub only calls onInterstitialDisplayed
     * and never onInterstitialDismissed.
     */
    public boolean show() {
        if (!loaded) return false;
        if (listener != null) listener.onInterstitialDisplayed(this);
        return true;
    }
}
