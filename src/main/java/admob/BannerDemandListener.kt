package admob

import android.os.Bundle
import com.google.android.gms.ads.AdView
import org.prebid.mobile.api.mediation.PrebidMediationDelegate

/**
 * Puts the winning Prebid targeting into the extras the AdView's request carries.
 */
class BannerDemandListener(
    private val extras: Bundle,
    private val ad: AdmobBannerFullScreenAd,
    private val adView: AdView?,
) : PrebidMediationDelegate {
    override fun onTargetingReceived(targeting: Map<String, String>) {
        targeting.forEach { (key, value) -> extras.putString(key, value) }
    }
}
