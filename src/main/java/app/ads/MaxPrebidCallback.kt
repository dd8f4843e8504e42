package app.ads

import com.applovin.mediation.ads.MaxInterstitialAd
import org.prebid.mobile.api.mediation.PrebidMediationDelegate

/**
 * Hands the winning Prebid targeting to the MAX interstitial as local extra parameters.
 */
internal class MaxPrebidCallback(
    private val ad: MaxInterstitial,
    private val maxInterstitialAd: MaxInterstitialAd?
) : PrebidMediationDelegate {
    override fun onTargetingReceived(targeting: Map<String, String>) {
        targeting.forEach { (key, value) -> maxInterstitialAd?.setLocalExtraParameter(key, value) }
    }
}
