package io.weldero.mobile.core.base

/**
 * A full-screen ad. Only one full-screen ad of any kind is on screen at a time.
 */
abstract class BaseInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long
) : FrequencyCappedAd(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    override fun isAllowShow(): Boolean = super.isAllowShow() && !isAdShowed

    companion object {
        /**
         * True while a full-screen ad (interstitial, rewarded or open) is on screen.
         */
        @JvmStatic
        var isAdShowed = false

        /**
         * When the last full-screen ad was closed.
         */
        @JvmStatic
        var timeShowAd = 0L
    }
}
