// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends StandInFullscreenAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }
}
