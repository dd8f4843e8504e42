/*
 * Makes an app-open ad wait, on top of its frequency cap, while any interstitial, rewarded or open
 * ad is on screen.
 */
package io.weldero.mobile.core.base

/**
 * An app-open ad, shown full screen.
 */
abstract class BaseOpenAd(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long
) : FrequencyCappedAd(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    override fun isAllowShow(): Boolean = super.isAllowShow() && !BaseInterstitialAd.isAdShowed
}
