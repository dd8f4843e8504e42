/*
 * Handles the outcome of an interstitial load: on success it stores the InterstitialAd on
 * AdmobInterstitialAd, sends a Prebid event, hooks paid-event reporting and tells the base class
 * the ad loaded; on failure it clears the ad, sends FAILED and reports the failure.
 */
package admob

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import kotlin.random.Random

import org.prebid.mobile.eventhandlers.AdEvent

class AdmobInterstitialLoadListener(
    private val ad: AdmobInterstitialAd,
    private val showOnLoad: Boolean,
    private val adRequest: AdRequest,
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)
        ad.interstitialAd = interstitialAd

        val adapterClass = interstitialAd.responseInfo?.mediationAdapterClassName
        // A mediation adapter class name containing CustomPrebidInterstitialAdapter sends
        // APP_EVENT_RECEIVED; a missing responseInfo or name gives null, fails the == true test
        // and sends LOADED.
        if (adapterClass?.contains("CustomPrebidInterstitialAdapter") == true) {
            ad.partnerBidder.sendEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            ad.partnerBidder.sendEvent(AdEvent.LOADED)
        }

        interstitialAd.onPaidEventListener = OnPaidEventListener { adValue ->
            reportPaidEvent(ad, adValue)
        }
        // The third argument is true only for non-Prebid ads.
        ad.updateWhenAdLoaded(showOnLoad, adRequest, !ad.isPrebid())
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        LogUtils.d("loadAdError ${loadAdError.responseInfo}")
        super.onAdFailedToLoad(loadAdError)
        ad.interstitialAd = null
        ad.partnerBidder.sendEvent(AdEvent.FAILED)
        ad.updateWhenAdLoadFailed(adRequest)
    }

    companion object {
        private fun reportPaidEvent(ad: AdmobInterstitialAd, adValue: AdValue) {
            // For example, valueMicros 1_250_000 reports 1.25 in adValue's currency; debug builds
            // report a random value below 1.0.
            val revenue = (if (LogUtils.isDebug) Random.nextLong(0, 1_000_000) else adValue.valueMicros) / 1000000.0
            ad.updateReportNet(Metrics.Est_Earning, Earning(revenue, adValue.currencyCode))
        }
    }
}
