// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInLoad;

public class InterstitialAd {
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.fullScreenContentCallback = callback; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    private final AdRequest request;

    private InterstitialAd(ResponseInfo responseInfo, AdRequest request) {
        this.responseInfo = responseInfo;
        this.request = request;
    }

    /** For tests: the request given to load(). */
    public AdRequest getRequest() { return request; }

    public static void load(Context context, String adUnitId, final AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        final LoadAdError error = StandInLoad.errorFor(adUnitId);
        StandInLoad.post(() -> {
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(new InterstitialAd(StandInLoad.responseFor(request), request));
        });
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void show(Activity activity) {
        showOnce();
    }

    private boolean shown;

    private void showOnce() {
        final boolean again = shown;
        shown = true;
        StandInLoad.post(() -> {
            FullScreenContentCallback cb = fullScreenContentCallback;
            if (cb == null) return;
            if (again) {
                cb.onAdFailedToShowFullScreenContent(
                        new AdError(0, "The ad has already been shown.", "com.google.android.gms.ads"));
            } else {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
        });
    }
}
