/*
 * Receives MAX native ad events for one request. It keeps only the newest loaded ad on the
 * MaxNativeAd, sends the matching Prebid bidder event, and forwards loads, failures and clicks to
 * the ad's update methods.
 */
package app.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.report.Metrics

internal class MaxNativeListener(
    private val ad: MaxNativeAd,
    private val updateOnLoad: Boolean,
    private val request: AdRequest
) : MaxNativeAdListener() {

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, loadedAd: MaxAd) {
        // The previous ad is destroyed through the loader before it is replaced, so at most one
        // loaded ad is held.
        ad.loadedAd?.let { ad.loader?.destroy(it) }
        ad.loadedAd = loadedAd
        // Detect if this ad was loaded through Prebid network
        val isPrebidAd = loadedAd.networkName?.let { networkName ->
            networkName.equals("Prebid", ignoreCase = true) ||
            networkName.equals("Custom Network", ignoreCase = true) ||
            networkName.equals("PrebidCustomNetwork", ignoreCase = true) ||
            networkName.equals("CustomPrebidCustomNetwork", ignoreCase = true) ||
            networkName.contains("Prebid", ignoreCase = true)
        } ?: false
        if (isPrebidAd) {
            ad.bidder.sendEvent(org.prebid.mobile.eventhandlers.AdEvent.APP_EVENT_RECEIVED)
        } else {
            ad.bidder.sendEvent(org.prebid.mobile.eventhandlers.AdEvent.LOADED)
        }
        ad.updateWhenAdLoaded(updateOnLoad, request)
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        // Released and cleared on failure so no stale ad outlives a failed load.
        ad.loadedAd?.let { ad.loader?.destroy(it) }
        ad.loadedAd = null
        ad.bidder.sendEvent(org.prebid.mobile.eventhandlers.AdEvent.FAILED)
        ad.updateWhenAdLoadFailed(request)
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        this.ad.updateReportNet(Metrics.Click)
    }
}
