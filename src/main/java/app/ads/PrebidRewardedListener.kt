package app.ads

import com.applovin.mediation.ads.MaxRewardedAd
import org.prebid.mobile.api.mediation.PrebidMediationDelegate

/**
 * Hands the winning Prebid targeting to the MAX rewarded ad as local extra parameters.
 */
internal class PrebidRewardedListener(
    private val rewardedWrapper: MaxRewardedWrapper,
    private val maxRewardedAd: MaxRewardedAd?
) : PrebidMediationDelegate {
    override fun onTargetingReceived(targeting: Map<String, String>) {
        targeting.forEach { (key, value) -> maxRewardedAd?.setLocalExtraParameter(key, value) }
    }
}
