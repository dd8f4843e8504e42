/*
 * Receives MAX interstitial events for one request and forwards them to MaxInterstitial. Loads and
 * failures also send a Prebid bidder event, and both a display and a failed display clear
 * maxInterstitialAd, so the next load builds a new one.
 */
package app.ads

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

import org.prebid.mobile.eventhandlers.AdEvent

internal class MaxInterstitialListener(
    private val activity: Activity,
    private val ad: MaxInterstitial,
    private val request: AdRequest,
    private val updateOnLoad: Boolean
) : MaxAdListener {


    override fun onAdLoaded(ad: MaxAd) {
        LogUtils.d("MAX onAdLoaded : ${ad.networkName}")
        // Detect if this ad was loaded through Prebid network
        val isPrebidAd = ad.networkName?.let { networkName ->
            networkName.equals("Prebid", ignoreCase = true) ||
            networkName.equals("Custom Network", ignoreCase = true) ||
            networkName.equals("PrebidCustomNetwork", ignoreCase = true) ||
            networkName.equals("CustomPrebidCustomNetwork", ignoreCase = true) ||
            networkName.contains("Prebid", ignoreCase = true)
        } ?: false
        if (isPrebidAd) {
            this.ad.bidder.sendEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            this.ad.bidder.sendEvent(AdEvent.LOADED)
        }
        // The last argument is true only when this ad is not set up for Prebid.
        this.ad.updateWhenAdLoaded(updateOnLoad, request, !this.ad.isPrebid())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        this.ad.showLogForAdmin(activity)
        this.ad.updateWhenAdShowed(request)
        // Clearing the ad here makes isReady false, so a later loadAndShow initializes a fresh ad
        // rather than reusing the shown one.
        this.ad.maxInterstitialAd = null
    }

    override fun onAdHidden(ad: MaxAd) {
        this.ad.updateWhenAdHide(request)
    }

    override fun onAdClicked(ad: MaxAd) {
        this.ad.updateReportNet(Metrics.Click)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        LogUtils.d("MAX onAdLoadFailed $adUnitId and error : ${error.message}")
        this.ad.bidder.sendEvent(AdEvent.FAILED)
        LogUtils.d( "call AdLoadFailed 3")
        this.ad.updateWhenAdLoadFailed(request)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        this.ad.maxInterstitialAd = null
        this.ad.updateWhenAdShowError(request)
    }

}
