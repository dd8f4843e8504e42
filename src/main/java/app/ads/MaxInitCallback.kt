/*
 * Runs once the MAX SDK has initialized for an interstitial load. It builds the MaxInterstitialAd
 * on the MaxInterstitial, attaches revenue and ad-event listeners, then starts the load either
 * through a Prebid demand fetch or straight from MAX. A failed initialization instead ends the
 * request as a failed load.
 */
package app.ads

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit

internal class MaxInitCallback(
    private val activity: Activity,
    private val ad: MaxInterstitial,
    private val request: AdRequest,
    private val updateOnLoad: Boolean
) : InitAdListener {
    override fun onDone() {
        LogUtils.d( "onDone init code : ${ad.adCode}")
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(true)
        // The ad and both listeners are in place before any load starts, so callbacks from either
        // load path reach them.
        ad.maxInterstitialAd = MaxInterstitialAd(ad.adCode, activity)

        ad.maxInterstitialAd?.setRevenueListener { impressionData ->
            reportEstimatedEarning(ad, impressionData)
        }

        val listener = MaxInterstitialListener(activity, ad, request, updateOnLoad)
        ad.maxInterstitialAd?.setListener(listener)

        val partnerUnitIdBidderCode = ad.prebidConfig?.partnerUnitIdBidderCode
        // The Prebid path needs both conditions; a Prebid setup with no bidder code falls back to
        // a plain MAX load.
        if (ad.isPrebid() && partnerUnitIdBidderCode != null) {
            val interstitialUnit =
                MediationInterstitialAdUnit(
                    activity,
                    partnerUnitIdBidderCode,
                    ad.bidder.adUnitFormats(),
                    MaxPrebidCallback(ad, ad.maxInterstitialAd)
                )
            ad.loadWithDemand(request, interstitialUnit)
        } else {
            ad.maxInterstitialAd?.loadAd()
        }
        if (!ad.isPrebid()) {
            ad.updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun onError(code: ErrorCode) {
        LogUtils.d("load code $code")
        ad.updateWhenAdLoadFailed(request)
    }

    companion object {
        private fun reportEstimatedEarning(
            ad: MaxInterstitial,
            impressionData: MaxAd
        ) {
            // Each impression's revenue is reported as Est_Earning, with the currency fixed to
            // USD.
            ad.updateReportNet(
                Metrics.Est_Earning, Earning(
                    impressionData.revenue, "USD"
                )
            )
        }
    }
}
