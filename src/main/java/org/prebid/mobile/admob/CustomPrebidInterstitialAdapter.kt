package org.prebid.mobile.admob

/**
 * The key under which a Prebid interstitial request's targeting extras travel on an AdMob
 * request; a fill through it is reported as won by Prebid.
 */
class CustomPrebidInterstitialAdapter
