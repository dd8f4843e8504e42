/*
 * Relays the full-screen events of a shown AdmobOpenAd back to its owner, turning showing, clicks,
 * dismissal and show failure into owner state changes or reports. One instance is made per show
 * call, holding the request and Activity used there.
 */
package admob

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import io.weldero.mobile.core.base.AdRequest as BaseAdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.report.Metrics

class AdmobOpenContentCallback(
    val adOwner: AdmobOpenAd,
    val adRequest: BaseAdRequest,
    val activity: Activity
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        // Clearing the ad before updateWhenAdHide makes the owner's isReady false, so the same ad
        // is not shown twice.
        adOwner.appOpenAd = null
        adOwner.updateWhenAdHide(adRequest)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        adOwner.updateWhenAdShowed(adRequest)
        adOwner.showLogForAdmin(activity)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        // The failed ad cannot be used again; clearing it makes the next loadAndShow load anew.
        adOwner.appOpenAd = null
        adOwner.callWhenError(adOwner.adShowedListener, ErrorCode.SHOW_ERROR)
        // The cache listener is told of the change with a null value, because no ad is held any
        // more.
        adOwner.cacheListener?.onCacheChange(null)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        adOwner.updateReportNet(Metrics.Click)
    }
}
