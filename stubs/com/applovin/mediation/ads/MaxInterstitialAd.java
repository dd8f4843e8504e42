// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.context = activity;
    }

    private final String adUnitId;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean shown;

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public MaxAdListener getListener() {
        return listener;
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
     * Answers on the main looper: SDK not initialised or empty id gives -1, an id containing
     * "no-fill" gives 204, anything else loads. The network is "Prebid" when an "hb_" local extra
     * parameter was set before this call, else "AppLovin".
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
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            loadedAd = new MaxAd(adUnitId, networkName, 0.0);
            shown = false;
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null && !shown;
    }

    /** Shows a loaded ad once; otherwise reports -23 "Ad not ready". Both answer on the main looper. */
    public void showAd() {
        if (!isReady()) {
            final MaxAd ad = loadedAd != null ? loadedAd : new MaxAd(adUnitId, "AppLovin", 0.0);
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, new MaxError(-23, "Ad not ready"));
                }
            });
            return;
        }
        shown = true;
        final MaxAd ad = loadedAd;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loadedAd = null;
    }
}
