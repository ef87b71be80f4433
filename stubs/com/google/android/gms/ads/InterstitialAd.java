// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It contacts nothing: an ad
// counts as loaded after loadAd, and show() closes it at once. Each load and show is logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        Log.i(TAG, "loaded");
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Calls onAdClosed inside show; the SDK calls it when the user dismisses the ad.
     */
    public void show() {
        loaded = false;
        Log.i(TAG, "shown");
        if (adListener != null) adListener.onAdClosed();
    }
}
