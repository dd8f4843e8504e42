/*
 * Receives full-screen events for a shown AdMob interstitial and forwards them to
 * AdmobInterstitialAd, whose show() attaches it just before showing.
 */
package admob

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.report.Metrics

internal class AdmobFullScreenListener(
    private val ad: AdmobInterstitialAd,
    private val adRequest: AdRequest,
    private val activity: Activity,
) :
    FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        // Clearing the ad after dismissal makes isReady false, so the next loadAndShow requests a
        // new one.
        ad.interstitialAd = null
        ad.updateWhenAdHide(adRequest)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        ad.updateWhenAdShowed(adRequest)
        // The activity given when the listener was created is passed on for logging.
        ad.showLogForAdmin(activity)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        // An ad that failed to show is not shown again; the next loadAndShow loads a new one.
        ad.interstitialAd = null
        ad.updateWhenAdShowError(adRequest)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        ad.updateReportNet(Metrics.Click)
    }
}
