/*
 * Handles AdMob load-lifecycle callbacks for a PrebidAdmobAd: it reports clicks, sends FAILED to
 * the Prebid bidder on a load error, forwards load success and failure for the given request, and
 * destroys the owner when the ad closes.
 */
package admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class NativeAdLoadListener(val owner: PrebidAdmobAd, val request: AdRequest, val showOnLoad: Boolean) :
    AdListener() {
    override fun onAdClicked() {
        super.onAdClicked()
        owner.updateReportNet(Metrics.Click)
    }

    /**
     * The bidder event is sent before the owner handles the failure.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        owner.prebidBidder.sendEvent(AdEvent.FAILED)
        owner.updateWhenAdLoadFailed(request)
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        owner.updateWhenAdLoaded(showOnLoad, request)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        owner.destroy()
    }
}
