// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInMaxAd;

import java.util.ArrayList;
import java.util.List;

public class MaxNativeAdLoader extends StandInMaxAd {

    private final List<MaxAd> loadedAds = new ArrayList<>();
    private MaxNativeAdListener nativeAdListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        super(adUnitId, context);
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public MaxNativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    /** loadAd() decides as for the full-screen ads; failure calls onNativeAdLoadFailed. */
    @Override
    protected void onLoadFailed(MaxError error) {
        if (nativeAdListener != null) {
            nativeAdListener.onNativeAdLoadFailed(adUnitId, error);
        }
    }

    /** Success calls onNativeAdLoaded(null, ad); the revenue listener is not called. */
    @Override
    protected void onLoaded(MaxAd ad) {
        loadedAds.add(ad);
        if (nativeAdListener != null) {
            nativeAdListener.onNativeAdLoaded(null, ad);
        }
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

    @Override
    public void destroy() {
        loadedAds.clear();
        nativeAdListener = null;
        super.destroy();
    }
}
