// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    /** Delivers max(1, count) native ads, then one onAdLoaded(); or one onAdFailedToLoad. */
    public void loadAds(final AdRequest request, final int count) {
        final LoadAdError error = StandInLoad.errorFor(adUnitId);
        StandInLoad.post(() -> {
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
                return;
            }
            // Delivers as many ads as asked, with no upper cap, whereas the Google Mobile Ads SDK
            // serves at most five per loadAds call.
            for (int i = 0; i < Math.max(1, count); i++) {
                NativeAd ad = new NativeAd(adUnitId, StandInLoad.responseFor(request));
                if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(ad);
            }
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are stored but never applied in this stub, whereas the SDK uses them when
         * building native ads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdListener, adListener);
        }
    }
}
