// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the events the app listens to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
