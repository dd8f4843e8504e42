// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** Shared load rules and full-screen ad base of this stand-in (not part of the SDK surface the project calls). */
public final class StandInLoad {
    private StandInLoad() {}

    /** Null when the ad unit id loads; otherwise the error the load fails with. */
    public static LoadAdError errorFor(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(1, "Invalid ad unit id", AdError.DOMAIN, null);
        }
        if (adUnitId.contains("no-fill")) {
            return new LoadAdError(3, "No fill", AdError.DOMAIN, null);
        }
        return null;
    }

    public static ResponseInfo responseFor(AdRequest request) {
        String name = request == null ? null : request.firstExtrasClassName();
        return new ResponseInfo(name != null ? name : "com.google.ads.mediation.admob.AdMobAdapter");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Answers on the main looper: failed with the error for the ad unit id, else loaded. */
    public static void load(String adUnitId, Consumer<LoadAdError> failed, Runnable loaded) {
        final LoadAdError error = errorFor(adUnitId);
        post(() -> {
            if (error != null) failed.accept(error);
            else loaded.run();
        });
    }

    /** What the full-screen ads of this stand-in share: response info, callbacks, showing once. */
    public abstract static class FullScreenAd {
        private final ResponseInfo responseInfo;
        private FullScreenContentCallback fullScreenContentCallback;
        private OnPaidEventListener onPaidEventListener;
        private boolean shown;

        protected FullScreenAd(ResponseInfo responseInfo) {
            this.responseInfo = responseInfo;
        }

        public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

        public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.fullScreenContentCallback = callback; }

        public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

        public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

        public ResponseInfo getResponseInfo() { return responseInfo; }

        protected void showOnce() {
            final boolean again = shown;
            shown = true;
            post(() -> {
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
}
