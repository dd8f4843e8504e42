/*
 * Runs after the MAX SDK initializes for a MaxRewardedWrapper. It fetches the MaxRewardedAd for
 * adCode, attaches a MaxRewardedListener and revenue reporting, then loads either through Prebid
 * or directly. An SDK error becomes a load failure on the wrapper.
 */
package app.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.api.mediation.MediationRewardedVideoAdUnit

internal class MaxRewardedInitListener(
    private val activity: Activity,
    private val rewardedWrapper: MaxRewardedWrapper,
    private val request: AdRequest,
    private val autoLoad: Boolean
) : InitAdListener {

    override fun onDone() {
        rewardedWrapper.maxRewardedAd =
            MaxRewardedAd.getInstance(rewardedWrapper.adCode, activity)
        rewardedWrapper.maxRewardedAd?.setListener(
            MaxRewardedListener(
                activity,
                rewardedWrapper,
                request,
                autoLoad
            )
        )
        rewardedWrapper.maxRewardedAd?.setRevenueListener {
            reportRevenue(rewardedWrapper, it)
        }

        // Prebid loading needs both isPrebid and a bidder code. For example, isPrebid true with a
        // null code falls through to a direct loadAd.
        val prebidCode = rewardedWrapper.prebidConfig?.partnerUnitIdBidderCode

        if (rewardedWrapper.isPrebid() && prebidCode != null) {
            // The Prebid listener receives the same MaxRewardedAd that was just set up.
            val listener = PrebidRewardedListener(rewardedWrapper, rewardedWrapper.maxRewardedAd)
            rewardedWrapper.loadWithPrebid(
                request,
                MediationRewardedVideoAdUnit(activity, prebidCode, listener)
            )
        } else {
            rewardedWrapper.maxRewardedAd?.loadAd()
        }

        // Counted from isPrebid alone, so in the case above the direct load adds no Pa_Requests
        // entry.
        if (!rewardedWrapper.isPrebid()) {
            rewardedWrapper.updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun onError(code: ErrorCode) {
        rewardedWrapper.updateWhenAdLoadFailed(request)
    }

    companion object {

        /**
         * Reports each revenue callback as an estimated earning in USD.
         */
        internal fun reportRevenue(
            rewardedWrapper: MaxRewardedWrapper,
            impressionData: MaxAd
        ) {
            rewardedWrapper.updateReportNet(
                Metrics.Est_Earning,
                Earning(impressionData.revenue, "USD")
            )
        }

    }

}
