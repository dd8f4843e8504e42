// Plain stand-in for the AppLovin MAX SDK (ad service that cannot be had here), written for this project.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
