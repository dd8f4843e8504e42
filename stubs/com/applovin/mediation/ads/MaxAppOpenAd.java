// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation.ads;

import android.content.Context;

public class MaxAppOpenAd extends StandInFullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, context);
    }
}
