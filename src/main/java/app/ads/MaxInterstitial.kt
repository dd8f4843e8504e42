/*
 * Wraps a MAX interstitial in the shared interstitial base. loadAndShow checks frequency and
 * readiness, then initializes the SDK with a MaxInitCallback, which builds maxInterstitialAd and
 * either loads it or calls loadWithDemand. loadWithDemand races a Prebid demand fetch on a worker
 * thread against a main-thread timeout, and demandFetched lets only the first of them act. The
 * listeners clear maxInterstitialAd after a show, so isReady turns false and the next loadAndShow
 * starts over.
 */
package app.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.applovin.mediation.ads.MaxInterstitialAd

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils

import app.ads.internal.AdConfigHelper
import app.ads.internal.SdkInitializer
import app.ads.prebid.PrebidBidder
import model.AdServerType

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit

internal class MaxInterstitial(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long,
    prebidConfig: PrebidConfig?
) : BaseInterstitialAd(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    var maxInterstitialAd: MaxInterstitialAd? = null
    val bidder = PrebidBidder(id, prebidConfig)
    override fun getPartnerId(): String = bidder.partnerId
    val prebidConfig = prebidConfig
    /**
     * Set by whichever of the demand callback and the timeout in loadWithDemand runs first; each
     * call resets it to false at the start.
     */
    var demandFetched = false




    fun loadWithDemand(request: AdRequest, interstitialUnit: MediationInterstitialAdUnit) {
        // A new single-thread executor is made for each call; its shutdown state tells the timeout
        // whether the fetch has already finished.
        val executor = Executors.newSingleThreadExecutor()
        val stTime = System.currentTimeMillis()
        demandFetched = false

        // Worker thread: fetch demand
        executor.execute {
            interstitialUnit.fetchDemand { result ->

                fun fetchInfo(
                    stTime: Long,
                    ad: MaxInterstitial,
                    request: AdRequest,
                    result: FetchDemandResult
                ) {
                    val elapsed = System.currentTimeMillis() - stTime
                    LogUtils.d("call elapsed :$elapsed")
                    // Keeps the load from being handled twice: once the timeout has claimed it, a
                    // late demand result is dropped.
                    if (!ad.demandFetched) {
                        ad.demandFetched = true

                        // Check if timeout already exceeded; a timeDelay of 0 or below sets none
                        if (elapsed > ad.timeDelay && ad.timeDelay > 0) {
                            ad.updateWhenAdLoadFailed(request)
                            return
                        }

                        ad.maxInterstitialAd?.loadAd()
                    }
                }

                fetchInfo(stTime, this, request, result)
                // The fetch is over: the worker thread ends, and this load's timeout sees the
                // executor shut down and does nothing.
                executor.shutdown()
            }
        }

        // Timeout scheduler — only call failure if not demandFetched
        if (timeDelay > 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                fun checkTimeout(
                    ad: MaxInterstitial,
                    executor: ExecutorService,
                    request: AdRequest,
                ) {
                    // Acts only if the fetch has not finished and the executor is still running;
                    // it then claims the load, interrupts the worker and reports failure.
                    if (!demandFetched && !executor.isShutdown) {
                        ad.demandFetched = true
                        executor.shutdownNow()
                        ad.updateWhenAdLoadFailed(request)
                    }
                }

                checkTimeout(this, executor, request)
            }, timeDelay)
        }
    }


    override fun show(request: AdRequest) {
        adShowedListener = request.getAdShowedListener()
        // check is allow show
        if (!isAllowShow()) {
            // If checkIndexShow passes, the refusal came from another check, so SHOW_ERROR is
            // reported; otherwise the frequency limit was hit, so REJECT_BY_FREQUENCY is reported.
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
            return
        }
        maxInterstitialAd?.showAd()
    }

    override fun isReady(): Boolean {
        return super.isReady() && maxInterstitialAd != null
    }

    override fun loadAndShow(updateOnLoad: Boolean, request: AdRequest) {
        val adLoaderListener = request.getAdLoaderListener()
        val context = request.getContext()
        // The frequency check comes first, so a rejected request never reuses a ready ad or starts
        // the SDK.
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(request, false)
            return
        }
        if (isReady()) {
            updateWhenAdReady(updateOnLoad, request)
            return
        }
        // SDK initialization needs an Activity; any other context ends the load with LOADED_ERROR.
        if (context is Activity) {
            SdkInitializer.initialize(
                context,
                NetType.MAX,
                appKeyId,
                MaxInitCallback(context, this, request, updateOnLoad)
            )
        } else {
            callWhenError(adLoaderListener, ErrorCode.LOADED_ERROR)
        }
    }

    override fun isAllowShow(): Boolean {
        if (!isPrebid()) {
            return isLoaded() && super.isAllowShow()
        }
        // Prebid ads skip isLoaded and the base check. They can be shown only while checkIndexShow
        // passes, the ad has not been shown, and wasLoadTimeLessThanNHoursAgo(1) holds.
        if (!checkIndexShow() || isAdShowed || !wasLoadTimeLessThanNHoursAgo(1)) return false
        return true
    }


    override fun isPrebid(): Boolean {
        // A null prebidConfig compares null with AdServerType.MAX, which gives false.
        return prebidConfig?.prebidMethod == AdServerType.MAX
    }

    override fun destroy() {
        super.destroy()
        maxInterstitialAd?.destroy()
        maxInterstitialAd = null
    }

    override fun getCurrentClassFullName(): String {
        return AdConfigHelper.md5Hex("MAXInterstitial")
    }

    companion object {
        @JvmField
        var instanceCount = 0
    }
}
