// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInLoad;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.fullScreenContentCallback = callback; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }
    private OnUserEarnedRewardListener onUserEarnedRewardListener;
    private final RewardItem rewardItem = new RewardItem("coins", 10);

    private RewardedAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, String adUnitId, final AdRequest request,
                            final RewardedAdLoadCallback callback) {
        final LoadAdError error = StandInLoad.errorFor(adUnitId);
        StandInLoad.post(() -> {
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(new RewardedAd(StandInLoad.responseFor(request)));
        });
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        this.onUserEarnedRewardListener = listener;
        showOnce();
    }

    /** For tests: the reward listener given to show(). */
    public OnUserEarnedRewardListener getOnUserEarnedRewardListener() { return onUserEarnedRewardListener; }

    /** For tests: the reward this ad grants. */
    public RewardItem getRewardItem() { return rewardItem; }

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
