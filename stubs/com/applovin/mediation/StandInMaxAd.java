// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of this stand-in, not of the SDK's surface: the revenue listener, local extra parameters
 * and load decision shared by the full-screen MAX ads and the native ad loader.
 */
public abstract class StandInMaxAd {
    protected final String adUnitId;
    private final Context context;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdRevenueListener revenueListener;
    protected MaxAd loadedAd;

    protected StandInMaxAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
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
                onLoadFailed(error);
                return;
            }
            loadedAd = new MaxAd(adUnitId, networkName, 0.0);
            onLoaded(loadedAd);
        });
    }

    /** Tells the listener, on the main looper, that loadAd failed. */
    protected abstract void onLoadFailed(MaxError error);

    /** Tells the listener, on the main looper, that loadAd loaded the ad (already in loadedAd). */
    protected abstract void onLoaded(MaxAd ad);

    public void destroy() {
        revenueListener = null;
        loadedAd = null;
    }
}
