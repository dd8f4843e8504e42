/*
 * Handles the load result of a RewardedAd for AdmobRewardedAd and mirrors it to the owner's Prebid
 * bidder as events. A failed load clears the owner's ad, sends FAILED and reports the failure. A
 * successful one stores the ad, sends an event chosen by which mediation adapter served it,
 * attaches earning reporting and calls updateWhenAdLoaded.
 */
package admob

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import io.weldero.mobile.core.base.AdRequest as BaseAdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import kotlin.random.Random

import org.prebid.mobile.eventhandlers.AdEvent

class AdmobRewardedLoadListener(
    val adOwner: AdmobRewardedAd,
    val adRequest: BaseAdRequest,
    val showOnLoad: Boolean
) : RewardedAdLoadCallback() {
    companion object {
        private fun reportRewardEarning(ad: AdmobRewardedAd, adValue: AdValue) {
            val micros = if (LogUtils.isDebug)
                Random.nextLong(0, 1_000_000)
            else adValue.valueMicros
            // Converts micros to currency units, so 1500000 micros reports 1.5.
            val value = (micros / 1_000_000.0)
            LogUtils.d("adValue reward: $value")
            ad.updateReportNet(Metrics.Est_Earning, Earning(value, adValue.currencyCode))
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adOwner.rewardedAd = null
        // The bidder hears of the failure before the owner's own failure handling runs.
        adOwner.prebidBidder.sendEvent(AdEvent.FAILED)
        adOwner.updateWhenAdLoadFailed(adRequest)
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        adOwner.rewardedAd = rewardedAd
        val responseInfo = rewardedAd.responseInfo
        val mediationAdapterClassName = responseInfo?.mediationAdapterClassName
        // An ad from an adapter whose class name contains CustomPrebidRewardedAdapter is sent to
        // the bidder as APP_EVENT_RECEIVED. Any other adapter, or missing response info, gives
        // LOADED.
        if (mediationAdapterClassName?.contains("CustomPrebidRewardedAdapter") == true) {
            adOwner.prebidBidder.sendEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            adOwner.prebidBidder.sendEvent(AdEvent.LOADED)
        }
        rewardedAd.setOnPaidEventListener { adValue -> reportRewardEarning(adOwner, adValue) }
        // The third argument is false exactly when the owner is a Prebid ad.
        adOwner.updateWhenAdLoaded(showOnLoad, adRequest, !adOwner.isPrebid())
    }
}
