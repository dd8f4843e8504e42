/*
 * Forwards the AdView's load and click callbacks to its full-screen banner ad, telling the ad's
 * bidder the load outcome first.
 */
package admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

/**
 * Load and click callbacks of the AdView of an AdmobBannerFullScreenAd.
 */
class BannerLoadListener(
    private val ad: AdmobBannerFullScreenAd,
    private val showOnLoad: Boolean,
    private val adRequest: AdRequest,
) : AdListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
        ad.partnerBidder.sendEvent(AdEvent.LOADED)
        // The third argument is true only when the ad is not a Prebid ad.
        ad.updateWhenAdLoaded(showOnLoad, adRequest, !ad.isPrebid())
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // The bidder hears of the failure before the base failure handling runs.
        ad.partnerBidder.sendEvent(AdEvent.FAILED)
        ad.updateWhenAdLoadFailed(adRequest)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        ad.updateReportNet(Metrics.Click)
    }
}
