// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInLoad;

public class RewardedAd extends StandInLoad.FullScreenAd {
    private OnUserEarnedRewardListener onUserEarnedRewardListener;
    private final RewardItem rewardItem = new RewardItem("coins", 10);

    private RewardedAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, final AdRequest request,
                            final RewardedAdLoadCallback callback) {
        StandInLoad.load(adUnitId, callback::onAdFailedToLoad,
                () -> callback.onAdLoaded(new RewardedAd(StandInLoad.responseFor(request))));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        this.onUserEarnedRewardListener = listener;
        showOnce();
    }

    /** For tests: the reward listener given to show(). */
    public OnUserEarnedRewardListener getOnUserEarnedRewardListener() { return onUserEarnedRewardListener; }

    /** For tests: the reward this ad grants. */
    public RewardItem getRewardItem() { return rewardItem; }
}
