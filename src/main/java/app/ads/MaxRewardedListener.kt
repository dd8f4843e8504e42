/*
 * Maps the MAX rewarded callbacks of one load onto a MaxRewardedWrapper. Load results go to its
 * adEventHandler and are reported, while display, hide and click update reports and a granted
 * reward is passed to the caller. A hide or a load failure nulls maxRewardedAd, but a display
 * failure leaves it set.
 */
package app.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.RewardModel
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

internal class MaxRewardedListener(
    private val activity: Activity,
    private val rewardedWrapper: MaxRewardedWrapper,
    private val request: AdRequest,
    private val autoLoad: Boolean
) : MaxRewardedAdListener {

    override fun onAdLoaded(ad: MaxAd) {

        // Fills from a Prebid network are reported as app events
        val networkName = ad.networkName
        // Names match ignoring case. For example, "Custom Network" and "MyPrebidAdapter" both send
        // APP_EVENT_RECEIVED, while any other name sends LOADED.
        if (networkName != null && (networkName.equals(other = "Prebid", ignoreCase = true) ||
                        networkName.equals(other = "Custom Network", ignoreCase = true) ||
                        networkName.equals(other = "PrebidCustomNetwork", ignoreCase = true) ||
                        networkName.equals(other = "CustomPrebidCustomNetwork", ignoreCase = true) ||
                        networkName.contains(other = "Prebid", ignoreCase = true))
        ) {
            rewardedWrapper.adEventHandler.sendEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            rewardedWrapper.adEventHandler.sendEvent(AdEvent.LOADED)
        }

        // The third argument is the negation of isPrebid, the same condition that controls the
        // Pa_Requests count in MaxRewardedInitListener.
        rewardedWrapper.updateWhenAdLoaded(autoLoad, request, !rewardedWrapper.isPrebid())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        rewardedWrapper.updateWhenAdShowed(request)

        rewardedWrapper.showLogForAdmin(activity)
    }

    override fun onAdHidden(ad: MaxAd) {
        rewardedWrapper.maxRewardedAd = null
        rewardedWrapper.updateWhenAdHide(request)
    }

    override fun onAdClicked(ad: MaxAd) {
        rewardedWrapper.updateReportNet(Metrics.Click)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        rewardedWrapper.maxRewardedAd = null
        rewardedWrapper.adEventHandler.sendEvent(AdEvent.FAILED)
        rewardedWrapper.updateWhenAdLoadFailed(request)

    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        rewardedWrapper.updateWhenAdShowError(request)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // The reward label and amount reach the caller through onAdHide on the listener stored in
        // the wrapper.
        rewardedWrapper.adShowedListener?.onAdHide(RewardModel(reward.label, reward.amount))
    }

}
