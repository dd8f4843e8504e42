/*
 * Loads and shows an AdMob full-screen interstitial, optionally preceded by a Prebid demand fetch,
 * and reports its lifecycle through the base interstitial class. loadAndShow builds the Google
 * request and an AdmobInterstitialLoadListener, which stores the loaded InterstitialAd in
 * interstitialAd; show then attaches an AdmobFullScreenListener and shows it from an Activity. On
 * the Prebid path the fetch runs on a one-thread executor, and its callback and a main-looper
 * timeout share loadHandled and the executor's shutdown state so only one of them ends each load.
 * interstitialAd is cleared on dismissal, show failure, load failure and destroy.
 */
package admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.prebid.mobile.admob.CustomPrebidInterstitialAdapter
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit

import app.ads.internal.AdConfigHelper
import model.AdServerType
import app.ads.prebid.PrebidBidder

class AdmobInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long,
    val prebidConfig: PrebidConfig?,
) : BaseInterstitialAd(
    id,
    adCode,
    appKeyId,
    refresh,
    sessionDuration,
    sessionImpression,
) {
    /**
     * Used by the load listener to send Prebid events, by getPartnerId, and for the ad unit
     * formats of the Prebid ad unit.
     */
    val partnerBidder: PrebidBidder = PrebidBidder(id, prebidConfig)
    /**
     * Set by AdmobInterstitialLoadListener on a successful load; non-null is required by isReady.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Reset to false when a Prebid fetch starts and set to true by whichever of onDemandFetched or
     * onLoadTimeout acts first.
     */
    var loadHandled: Boolean = false

    override fun show(adRequest: AdRequest) {
        val context = adRequest.context
        setAdShowedListener(adRequest.adShowedListener)

        if (!isAllowShow()) {
            // checkIndexShow passing means another check refused the show, giving SHOW_ERROR;
            // otherwise the error is REJECT_BY_FREQUENCY.
            this.callWhenError(
                listener = getAdShowedListener(),
                errorCode = if (checkIndexShow())
                    ErrorCode.SHOW_ERROR
                else
                    ErrorCode.REJECT_BY_FREQUENCY
            )
            return
        }

        // Showing needs an Activity; any other Context gets SHOW_ERROR without touching the loaded
        // ad, so it stays stored.
        if (context is Activity) {
            // The callback is attached before show so the showed, dismissed and failed events
            // reach the listener.
            interstitialAd?.fullScreenContentCallback = AdmobFullScreenListener(this, adRequest, context)
            interstitialAd?.show(context)
        } else {
            this.callWhenError(
                listener = getAdShowedListener(),
                errorCode = ErrorCode.SHOW_ERROR
            )
        }
    }

    override fun isReady(): Boolean {
        return interstitialAd != null && super.isReady()
    }

    override fun loadAndShow(showOnLoad: Boolean, adRequest: AdRequest) {
        if (checkIndexShow()) {
            // Uses isReady, so an ad cleared on dismissal or failure triggers a new request.
            if (!isReady()) {
                val context = adRequest.context
                val extras = Bundle()

                // The Prebid path attaches an extras Bundle keyed by
                // CustomPrebidInterstitialAdapter, the same Bundle handed to
                // InterstitialDemandListener; the plain path sends no extras.
                val googleRequest = if (isPrebid()) {
                    com.google.android.gms.ads.AdRequest.Builder()
                        .addNetworkExtrasBundle(CustomPrebidInterstitialAdapter::class.java, extras)
                        .build()
                } else {
                    com.google.android.gms.ads.AdRequest.Builder().build()
                }

                val adLoadCallback = AdmobInterstitialLoadListener(
                    ad = this,
                    showOnLoad = showOnLoad,
                    adRequest = adRequest,
                )

                // In debug builds a fixed unit id replaces adCode.
                val adUnit = if (LogUtils.isDebug) "ca-app-pub-3940256099942544/1033173712"
                else adCode
                LogUtils.d("adCode : $adUnit")

                val partnerUnitIdBidderCode = prebidConfig?.partnerUnitIdBidderCode
                // Prebid needs both the ADMOB method and a bidder code; without the code a Prebid
                // config loads directly, and Pa_Requests below is still skipped because isPrebid
                // is true.
                if (isPrebid() && partnerUnitIdBidderCode != null) {
                    LogUtils.d("partnerUnitIdBidderCode : ${prebidConfig?.partnerUnitIdBidderCode}")
                    fetchDemandWithTimeout(
                        context,
                        adRequest,
                        (MediationInterstitialAdUnit(
                            context,
                            partnerUnitIdBidderCode,
                            partnerBidder.adUnitFormats(),
                            InterstitialDemandListener(extras, this,)
                        )),
                        adUnit,
                        googleRequest,
                        adLoadCallback
                    )
                } else {
                    LogUtils.d("call load")
                    InterstitialAd.load(
                        context,
                        adUnit,
                        googleRequest,
                        adLoadCallback,
                    )
                }

                if (!isPrebid()) updateReportNet(Metrics.Pa_Requests)
            } else {
                // An ad is already ready, so no request is made and the base class is told so.
                updateWhenAdReady(showOnLoad, adRequest)
            }
        } else {
            updateWhenAdRejectFrequency(adRequest, false)
        }
    }

    override fun isAllowShow(): Boolean {
        return if (!isPrebid())
            // Non-Prebid shows need a finished load plus the base checks; Prebid shows need the
            // frequency check, no show yet and a load within the last hour.
            isLoaded() && super.isAllowShow()
        else {
            if (checkIndexShow() && !isAdShowed && wasLoadTimeLessThanNHoursAgo(1))
                true
            else
                false
        }
    }

    override fun getPartnerId(): String {
        return partnerBidder.partnerId
    }

    override fun isPrebid(): Boolean {
        return prebidConfig?.prebidMethod == AdServerType.ADMOB
    }

    override fun destroy() {
        super.destroy()
        // Dropping the reference makes isReady false after destroy.
        interstitialAd = null
    }

    override fun getCurrentClassFullName(): String {
        return AdConfigHelper.md5Hex("AdmobInterstitial")
    }

    fun fetchDemandWithTimeout(
        context: Context,
        adRequest: AdRequest,
        mediationInterstitialAdUnit: MediationInterstitialAdUnit,
        adUnit: String,
        googleRequest: com.google.android.gms.ads.AdRequest,
        admobInterstitialLoadListener: AdmobInterstitialLoadListener
    ) {
        // One executor per load: its shutdown state tells a pending timeout whether this load's
        // demand already came back.
        val executor = Executors.newSingleThreadExecutor()
        this.loadHandled = false
        val requestStart = System.currentTimeMillis()

        executor.execute {
            fetchDemand(
                mediationInterstitialAdUnit,
                requestStart,
                this,
                adRequest,
                context,
                adUnit,
                googleRequest,
                admobInterstitialLoadListener,
                executor
            )
        }

        // Fails the load if no demand arrived within the configured delay
        if (this.timeDelay > 0) {
            // With timeDelay 3000, onLoadTimeout runs three seconds later on the main thread and
            // fails the load only if no demand has been handled.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                onLoadTimeout(this, executor, adRequest)
            }, this.timeDelay)
        }
    }

    companion object {
        @JvmField
        var instanceCount: Int = 0

        @JvmStatic
        internal fun fetchDemand(
            mediationInterstitialAdUnit: MediationInterstitialAdUnit,
            requestStart: Long,
            ad: AdmobInterstitialAd,
            adRequest: AdRequest,
            context: Context,
            adUnit: String,
            googleRequest: com.google.android.gms.ads.AdRequest,
            admobInterstitialLoadListener: InterstitialAdLoadCallback,
            executor: ExecutorService
        ) {
            // The callback passes on everything the later InterstitialAd.load needs, since
            // onDemandFetched has no access to loadAndShow's locals.
            mediationInterstitialAdUnit.fetchDemand {
                onDemandFetched(
                    requestStart,
                    ad,
                    adRequest,
                    context,
                    adUnit,
                    googleRequest,
                    admobInterstitialLoadListener,
                    it,
                    executor
                )
            }
        }

        @JvmStatic
        internal fun onDemandFetched(
            requestStart: Long,
            ad: AdmobInterstitialAd,
            adRequest: AdRequest,
            context: Context,
            adUnit: String,
            googleRequest: com.google.android.gms.ads.AdRequest,
            admobInterstitialLoadListener: InterstitialAdLoadCallback,
            result: FetchDemandResult,
            executor: ExecutorService
        ) {
            val totalTime = System.currentTimeMillis() - requestStart
            // The fetch is over, so its thread ends, and a timeout posted for this load sees the
            // executor shut down and does nothing, even after a newer load has reset loadHandled.
            executor.shutdown()
            if (!ad.loadHandled) {
                ad.loadHandled = true
                // "delay in 1..<totalTime" means delay > 0 and elapsed > delay, e.g. delay 3000
                // with 3500 elapsed fails. A delay of 0 or below sets no timeout and never fails
                // here.
                val delay = ad.timeDelay
                // Demand that arrived after the delay counts as a failed load
                if (delay in 1..<totalTime) {
                    ad.updateWhenAdLoadFailed(adRequest)
                    return
                }
                // The load is posted to the main looper instead of running on the thread that
                // delivered the demand result.
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    loadAd(context, adUnit, googleRequest, admobInterstitialLoadListener)
                }
            }
        }

        @JvmStatic
        fun loadAd(
            context: Context,
            adUnit: String,
            googleRequest: com.google.android.gms.ads.AdRequest,
            admobInterstitialLoadListener: InterstitialAdLoadCallback,
        ) {
            InterstitialAd.load(
                context,
                adUnit,
                googleRequest,
                admobInterstitialLoadListener,
            )
        }

        @JvmStatic
        internal fun onLoadTimeout(
            ad: AdmobInterstitialAd,
            executor: ExecutorService,
            adRequest: AdRequest
        ) {
            // Does nothing if demand was handled or onDemandFetched shut the executor down;
            // otherwise shutdownNow interrupts the pending fetch and the load is reported failed.
            if (!ad.loadHandled) {
                if (!executor.isShutdown) {
                    ad.loadHandled = true
                    executor.shutdownNow()
                    ad.updateWhenAdLoadFailed(adRequest)
                }
            }
        }
    }
}
