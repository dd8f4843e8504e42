// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Shared load rules of this stand-in (not part of the SDK surface the project calls). */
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
}
