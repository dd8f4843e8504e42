/*
 * Forwards the MAX app-open callbacks of one load to its MaxOpenAd, where each load result,
 * display, hide, click or display failure updates the ad's state or reports. A hide, a load
 * failure and a display failure also null appOpenAd. That makes isReady false, so the next
 * loadAndShow that passes the frequency check takes the initialize path.
 */
package app.ads

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.report.Metrics

internal class MaxOpenAdListener(
    private val context: Context,
    private val openAd: MaxOpenAd,
    private val request: AdRequest,
    private val autoLoad: Boolean,
) : MaxAdListener {

    override fun onAdLoaded(ad: MaxAd) {
        openAd.updateWhenAdLoaded(autoLoad, request, true)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        openAd.updateWhenAdShowed(request)

        openAd.showLogForAdmin(context)
    }

    override fun onAdHidden(ad: MaxAd) {
        openAd.appOpenAd = null
        openAd.updateWhenAdHide(request)
    }

    override fun onAdClicked(ad: MaxAd) {
        openAd.updateReportNet(Metrics.Click)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        openAd.appOpenAd = null
        openAd.updateWhenAdLoadFailed(request)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        openAd.appOpenAd = null
        // Reports through the listener stored by the latest show, not one taken from request.
        openAd.callWhenError(openAd.adShowedListener, ErrorCode.SHOW_ERROR)
    }

}
