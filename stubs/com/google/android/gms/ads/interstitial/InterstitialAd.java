// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInLoad;

public class InterstitialAd extends StandInLoad.FullScreenAd {
    private final AdRequest request;

    private InterstitialAd(ResponseInfo responseInfo, AdRequest request) {
        super(responseInfo);
        this.request = request;
    }

    /** For tests: the request given to load(). */
    public AdRequest getRequest() { return request; }

    public static void load(Context context, String adUnitId, final AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        StandInLoad.load(adUnitId, callback::onAdFailedToLoad,
                () -> callback.onAdLoaded(new InterstitialAd(StandInLoad.responseFor(request), request)));
    }

    public void show(Activity activity) {
        showOnce();
    }
}
