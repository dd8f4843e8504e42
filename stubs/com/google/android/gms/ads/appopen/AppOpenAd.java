// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInLoad;

public class AppOpenAd extends StandInLoad.FullScreenAd {
    private AppOpenAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    /**
     * The context is ignored, and the outcome depends only on the ad unit id, not on any server
     * response.
     */
    public static void load(Context context, String adUnitId, final AdRequest request,
                            final AppOpenAdLoadCallback callback) {
        StandInLoad.load(adUnitId, callback::onAdFailedToLoad,
                () -> callback.onAdLoaded(new AppOpenAd(StandInLoad.responseFor(request))));
    }

    public void show(Activity activity) {
        showOnce();
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {}

        public void onAdFailedToLoad(LoadAdError loadAdError) {}
    }
}
