package admob

import android.os.Bundle
import org.prebid.mobile.api.mediation.PrebidMediationDelegate

/**
 * Puts the winning Prebid targeting into the extras the AdMob interstitial request carries.
 */
class InterstitialDemandListener(
    private val extras: Bundle,
    private val ad: AdmobInterstitialAd,
) : PrebidMediationDelegate {
    override fun onTargetingReceived(targeting: Map<String, String>) {
        targeting.forEach { (key, value) -> extras.putString(key, value) }
    }
}
