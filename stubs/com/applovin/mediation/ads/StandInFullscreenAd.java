// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInMaxAd;

/** Part of this stand-in, not of the SDK's surface: the listener and show logic of the full-screen ads. */
public abstract class StandInFullscreenAd extends StandInMaxAd {
    private MaxAdListener listener;
    private boolean shown;

    protected StandInFullscreenAd(String adUnitId, Context context) {
        super(adUnitId, context);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public MaxAdListener getListener() {
        return listener;
    }

    @Override
    protected void onLoadFailed(MaxError error) {
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }
    }

    @Override
    protected void onLoaded(MaxAd ad) {
        shown = false;
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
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

    @Override
    public void destroy() {
        listener = null;
        super.destroy();
    }
}
