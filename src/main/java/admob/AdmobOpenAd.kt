/*
 * Wraps a Google Mobile Ads app open ad in the BaseOpenAd contract. loadAndShow starts an
 * AppOpenAd load whose result AdmobOpenLoadListener writes into appOpenAd before handing control
 * back to the base class. show then attaches an AdmobOpenContentCallback and displays the ad on an
 * Activity. appOpenAd is the state shared with both callbacks, which clear it after a failed load,
 * a dismissal or a failed show, so the next loadAndShow fetches a fresh ad. show can only display
 * something after a successful load has set appOpenAd.
 */
package admob

import android.app.Activity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

import io.weldero.mobile.core.base.AdRequest as BaseAdRequest
import io.weldero.mobile.core.base.BaseOpenAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

import app.ads.internal.AdConfigHelper

class AdmobOpenAd(id:String,adCode:String,appKeyId:String,refresh:Long,sessionDuration:Long, sessionImpression:Long
) : BaseOpenAd(id,adCode,appKeyId,refresh,sessionDuration,sessionImpression) {
    /**
     * Set by AdmobOpenLoadListener on success; set to null on load failure, dismissal, failed show
     * and destroy.
     */
    var appOpenAd: AppOpenAd? = null

    override fun show(adRequest: BaseAdRequest) {
        val activity = adRequest.context
        adShowedListener = adRequest.adShowedListener
        // When showing is refused, a fresh load starts if the request allows it, and the listener
        // still gets an error: SHOW_ERROR when checkIndexShow passes, REJECT_BY_FREQUENCY when it
        // does not.
        if (!isAllowShow()) {
            if (adRequest.isAllowLoadNext()) {
                load(BaseAdRequest(BaseAdRequest.Builder(adRequest.context)))
                cacheListener?.onCacheChange(null, true)
            }
            if (checkIndexShow()) {
                callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
            } else {
                callWhenError(adShowedListener, ErrorCode.REJECT_BY_FREQUENCY)
            }
        } else {
            // AppOpenAd.show needs an Activity, so any other context is reported as SHOW_ERROR.
            // The content callback is attached before show so that the show events reach this
            // owner.
            if (activity is Activity) {
                appOpenAd?.fullScreenContentCallback = AdmobOpenContentCallback(this, adRequest, activity)
                appOpenAd?.show(activity)
            } else {
                callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
            }
        }
    }

    override fun isReady(): Boolean {
        return appOpenAd != null && super.isReady()
    }

    override fun loadAndShow(showOnLoaded: Boolean, adRequest: BaseAdRequest) {
        val activity = adRequest.context
        if (checkIndexShow()) {
            if (isReady()) {
                updateWhenAdReady(showOnLoaded, adRequest)
            } else {
                // Debug builds load a fixed ad unit id in place of adCode. The result arrives
                // later in AdmobOpenLoadListener, not in this call.
                AppOpenAd.load(
                    activity,
                    if(LogUtils.isDebug) "ca-app-pub-3940256099942544/9257395921" else adCode,
                    AdRequest.Builder().build(),
                    AdmobOpenLoadListener(this, adRequest, showOnLoaded)
                )
                // Counted as a request as soon as the load starts, before its outcome is known.
                updateReportNet(Metrics.Pa_Requests)
            }
        } else {
            updateWhenAdRejectFrequency(adRequest, false)
        }
    }

    override fun destroy() {
        super.destroy()
        appOpenAd = null
    }

    override fun getCurrentClassFullName(): String {
        return AdConfigHelper.md5Hex("AdmobOpen")
    }
}
