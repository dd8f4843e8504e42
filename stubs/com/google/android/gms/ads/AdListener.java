// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdImpression() {}
}
