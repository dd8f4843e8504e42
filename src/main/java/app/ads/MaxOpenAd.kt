/*
 * Wraps an AppLovin MAX app-open ad. loadAndShow first checks checkIndexShow. It then reports a
 * held ad through updateWhenAdReady, or initializes the SDK with MaxOpenInitListener, which
 * creates and loads appOpenAd. show only calls showAd on it, and the outcome arrives through
 * MaxOpenAdListener. appOpenAd is the shared state: listeners null it after a hide or failure, and
 * destroy releases it.
 */
package app.ads

import android.app.Activity
import app.ads.internal.AdConfigHelper
import app.ads.internal.SdkInitializer
import com.applovin.mediation.ads.MaxAppOpenAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseOpenAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType

internal class MaxOpenAd(id: String, adCode: String, appKeyId: String, refresh: Long, sessionDuration: Long, sessionImpression: Long) : BaseOpenAd(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    /**
     * Set by MaxOpenInitListener.onDone; isReady requires it to be non-null.
     */
    var appOpenAd: MaxAppOpenAd? = null

    override fun getCurrentClassFullName(): String = AdConfigHelper.md5Hex("MAXOpen")

    override fun show(request: AdRequest) {
        val context = request.context
        adShowedListener = request.adShowedListener

        // When a show is not allowed, a refill load may still start if the request permits. The
        // error is chosen by the frequency check.
        if (!isAllowShow()) {
            if (request.isAllowLoadNext) {
                load(AdRequest(AdRequest.Builder(context)))
                cacheListener?.onCacheChange(null, true)
            }
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) {
                    ErrorCode.SHOW_ERROR
                } else {
                    ErrorCode.REJECT_BY_FREQUENCY
                },
            )
            return
        }

        // A show is only attempted with an Activity context. Any other context yields SHOW_ERROR.
        if (context is Activity) {
            // The result is reported asynchronously by MaxOpenAdListener, not here.
            appOpenAd?.showAd()
        } else {
            callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
        }
    }

    /**
     * Needs both the base readiness and a live appOpenAd, so any listener that nulls the ad makes
     * this false.
     */
    override fun isReady(): Boolean {
            return super.isReady() && appOpenAd != null
        }

    override fun loadAndShow(autoLoad: Boolean, request: AdRequest) {
        val context = request.context
        adShowedListener = request.adShowedListener

        if (checkIndexShow()) {
            if (isReady()) {
                updateWhenAdReady(autoLoad, request)
            } else {
                SdkInitializer.initialize(context, NetType.MAX, appKeyId, MaxOpenInitListener(context, this, request, autoLoad))
            }
        } else {
            // Rejected by frequency: no SDK initialization or load is started.
            updateWhenAdRejectFrequency(request, false)
        }
    }

    /**
     * The base cleanup runs first, then the MAX ad is released and nulled so isReady turns false.
     */
    override fun destroy() {
        super.destroy()
        appOpenAd?.destroy()
        appOpenAd = null
    }

}
