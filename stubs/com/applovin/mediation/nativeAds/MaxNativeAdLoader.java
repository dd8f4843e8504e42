// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private final List<MaxAd> loadedAds = new ArrayList<>();
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public MaxNativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public MaxAdRevenueListener getRevenueListener() {
        return revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        if (value == null) {
            localExtraParameters.remove(key);
        } else {
            localExtraParameters.put(key, value);
        }
    }

    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public MaxAd getLoadedAd() {
        return loadedAd;
    }

    /**
     * Same decision as the full-screen ads, answered on the main looper. Success calls
     * onNativeAdLoaded(null, ad); the revenue listener is not called.
     */
    public void loadAd() {
        boolean prebid = false;
        for (String key : localExtraParameters.keySet()) {
            if (key != null && key.startsWith("hb_")) {
                prebid = true;
            }
        }
        final String networkName = prebid ? "Prebid" : "AppLovin";
        mainHandler.post(() -> {
            MaxError error = null;
            if (!AppLovinSdk.getInstance(context).isInitialized()) {
                error = new MaxError(-1, "SDK not initialized");
            } else if (adUnitId == null || adUnitId.isEmpty()) {
                error = new MaxError(-1, "Invalid ad unit id");
            } else if (adUnitId.contains("no-fill")) {
                error = new MaxError(204, "No fill");
            }
            if (error != null) {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoadFailed(adUnitId, error);
                }
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, networkName, 0.0);
            loadedAds.add(ad);
            loadedAd = ad;
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(null, ad);
            }
        });
    }

    /** Fills the view with placeholder assets; false when the ad was not loaded by this loader. */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (view == null || ad == null || !loadedAds.contains(ad)) {
            return false;
        }
        if (view.getTitleTextView() != null) {
            view.getTitleTextView().setText("Ad " + ad.getAdUnitId());
        }
        if (view.getBodyTextView() != null) {
            view.getBodyTextView().setText("Body");
        }
        if (view.getAdvertiserTextView() != null) {
            view.getAdvertiserTextView().setText("Advertiser");
        }
        if (view.getCallToActionButton() != null) {
            view.getCallToActionButton().setText("Install");
        }
        if (view.getIconImageView() != null) {
            view.getIconImageView().setImageDrawable(new ColorDrawable(Color.GRAY));
        }
        return true;
    }

    public void destroy(MaxAd ad) {
        loadedAds.remove(ad);
        if (loadedAd == ad) {
            loadedAd = null;
        }
    }

    public void destroy() {
        loadedAds.clear();
        loadedAd = null;
        nativeAdListener = null;
        revenueListener = null;
    }
}
