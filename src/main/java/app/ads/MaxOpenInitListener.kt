/*
 * Runs after the MAX SDK initializes for a MaxOpenAd. On success it builds a new MaxAppOpenAd for
 * adCode, attaches the revenue and event listeners, starts the load and counts a request. On an
 * SDK error it reports a load failure.
 */
package app.ads

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAppOpenAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

internal class MaxOpenInitListener(
    private val context: Context,
    private val openAd: MaxOpenAd,
    private val request: AdRequest,
    private val autoLoad: Boolean,
) : InitAdListener {

    override fun onDone() {
        // An earlier ad is released before it is replaced, so its listener fires no more.
        openAd.appOpenAd?.destroy()
        openAd.appOpenAd = MaxAppOpenAd(openAd.adCode, context)
        // Both listeners are attached before loadAd, so no callback from this load is missed.
        openAd.appOpenAd?.setRevenueListener { reportRevenue(openAd, it) }
        openAd.appOpenAd?.setListener(MaxOpenAdListener(context, openAd, request, autoLoad))
        openAd.appOpenAd?.loadAd()

        openAd.updateReportNet(Metrics.Pa_Requests)
    }

    override fun onError(code: ErrorCode) {
        openAd.updateWhenAdLoadFailed(request)
    }

    companion object {
        /**
         * Reports the revenue of each paid impression as an estimated earning in USD.
         */
        internal fun reportRevenue(openAd: MaxOpenAd, impressionData: MaxAd) {
            openAd.updateReportNet(
                Metrics.Est_Earning,
                Earning(impressionData.revenue, "USD")
            )
        }
    }

}
