/*
 * Receives the outcome of the AppOpenAd.load started in AdmobOpenAd.loadAndShow. On success it
 * stores the ad on the owner, routes paid events to earning reports and calls updateWhenAdLoaded;
 * on failure it clears the owner's ad and calls updateWhenAdLoadFailed.
 */
package admob

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

import io.weldero.mobile.core.base.AdRequest as BaseAdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import kotlin.random.Random

class AdmobOpenLoadListener(
    val adOwner: AdmobOpenAd,
    val adRequest: BaseAdRequest,
    val showOnLoad: Boolean
) : AppOpenAd.AppOpenAdLoadCallback() {
    companion object {
        private fun reportOpenEarning(ad: AdmobOpenAd, adValue: AdValue) {
            val micros = if (LogUtils.isDebug)
                Random.nextLong(0, 1_000_000)
            else adValue.valueMicros
            // valueMicros counts millionths of the currency unit, so 250000 micros is reported as
            // 0.25. In debug builds the micros are random, from 0 to 999999.
            val value = (micros / 1_000_000.0)
            LogUtils.d("adValue open: $value")
            ad.updateReportNet(Metrics.Est_Earning, Earning(value, adValue.currencyCode))
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        adOwner.appOpenAd = null
        adOwner.updateWhenAdLoadFailed(adRequest)
    }

    override fun onAdLoaded(appOpenAd: AppOpenAd) {
        super.onAdLoaded(appOpenAd)
        adOwner.appOpenAd = appOpenAd
        appOpenAd?.run {
            // Earnings are reported per paid event, which may come well after this load finishes.
            setOnPaidEventListener { adValue -> reportOpenEarning(adOwner, adValue) }
        }
        // The last argument is fixed to true here, whereas the rewarded listener passes the
        // negation of isPrebid.
        adOwner.updateWhenAdLoaded(showOnLoad, adRequest, true)
    }
}
