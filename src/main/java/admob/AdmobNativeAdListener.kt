/*
 * Forwards AdMob load, click and close events of a native ad to AdmobNativeAd: clicks become Click
 * metrics, load results go to the base class with showOnLoad, and a failed load also sends a
 * Prebid FAILED event.
 */
package admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.report.Metrics

import org.prebid.mobile.eventhandlers.AdEvent

class AdmobNativeAdListener(
    private val ad: AdmobNativeAd,
    private val adRequest: AdRequest,
    private val showOnLoad: Boolean,
) : AdListener() {

    override fun onAdClicked() {
        super.onAdClicked()
        ad.updateReportNet(Metrics.Click)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        ad.partnerBidder.sendEvent(AdEvent.FAILED)
        ad.updateWhenAdLoadFailed(adRequest)
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        ad.updateWhenAdLoaded(showOnLoad, adRequest)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Closing the ad destroys it, so it is not reused after close.
        ad.destroy()
    }
}
