package io.weldero.mobile.core.base

/**
 * A rewarded ad, shown full screen; its reward reaches AdShowedListener.onAdHide.
 */
abstract class BaseReward(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long
) : FrequencyCappedAd(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    override fun isAllowShow(): Boolean = super.isAllowShow() && !BaseInterstitialAd.isAdShowed
}
