package app.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.ads.internal.AdConfigHelper
import app.ads.internal.SdkInitializer
import app.ads.prebid.PrebidBidder
import com.applovin.mediation.ads.MaxRewardedAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseReward
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import model.AdServerType
import org.prebid.mobile.api.mediation.MediationRewardedVideoAdUnit

/**
 * MAX rewarded ad, loaded directly or after a Prebid demand fetch. maxRewardedAd is set by
 * MaxRewardedInitListener and cleared by MaxRewardedListener.
 */
internal class MaxRewardedWrapper(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long,
    val prebidConfig: PrebidConfig?
) : BaseReward(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    var maxRewardedAd: MaxRewardedAd? = null
    val adEventHandler = PrebidBidder(id, prebidConfig)

    /**
     * Set by whichever of the fetch result or the timeout comes first; the other then does
     * nothing.
     */
    private var demandFetched = false
    private val timeoutHandler = Handler(Looper.getMainLooper())

    override fun getPartnerId(): String = adEventHandler.partnerId

    override fun isPrebid(): Boolean = prebidConfig?.prebidMethod == AdServerType.MAX

    override fun isReady(): Boolean = super.isReady() && maxRewardedAd != null

    override fun getCurrentClassFullName(): String = AdConfigHelper.md5Hex("MAXRewarded")

    override fun loadAndShow(autoLoad: Boolean, request: AdRequest) {
        val context = request.context
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(request, false)
            return
        }
        if (isReady()) {
            updateWhenAdReady(autoLoad, request)
            return
        }
        // MAX rewarded ads are built with an Activity.
        if (context is Activity) {
            SdkInitializer.initialize(
                context, NetType.MAX, appKeyId,
                MaxRewardedInitListener(context, this, request, autoLoad)
            )
        } else {
            callWhenError(request.adLoaderListener, ErrorCode.LOADED_ERROR)
        }
    }

    override fun show(request: AdRequest) {
        adShowedListener = request.adShowedListener
        if (!isAllowShow()) {
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
            return
        }
        maxRewardedAd?.showAd()
    }

    /**
     * Fetches demand, then loads the MAX ad; a fetch slower than timeDelay fails the load once.
     */
    fun loadWithPrebid(request: AdRequest, unit: MediationRewardedVideoAdUnit) {
        val start = System.currentTimeMillis()
        demandFetched = false
        // An earlier load's timeout must not fail this one.
        timeoutHandler.removeCallbacksAndMessages(null)
        unit.fetchDemand {
            if (!demandFetched) {
                demandFetched = true
                if (timeDelay > 0 && System.currentTimeMillis() - start > timeDelay) {
                    updateWhenAdLoadFailed(request)
                } else {
                    maxRewardedAd?.loadAd()
                }
            }
        }
        if (timeDelay > 0) {
            timeoutHandler.postDelayed({
                if (!demandFetched) {
                    demandFetched = true
                    updateWhenAdLoadFailed(request)
                }
            }, timeDelay)
        }
    }

    override fun destroy() {
        super.destroy()
        maxRewardedAd?.destroy()
        maxRewardedAd = null
    }
}
