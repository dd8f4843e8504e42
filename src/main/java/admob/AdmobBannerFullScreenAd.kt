/*
 * Loads a 300x250 AdMob banner into an AdView and shows it full screen as an interstitial through
 * AdDisplayHelper, reporting requests, earnings and failures through the base interstitial class.
 * loadAndShow either loads the AdView directly or, when Prebid uses the ADMOB method and has a
 * bidder code, first fetches Prebid demand on a one-thread executor and only then calls loadAd.
 * The demand callback and a main-looper timeout share loadHandled and the executor's shutdown
 * state, so only one of them finishes each load. show works only after a load has finished and the
 * frequency and age checks pass.
 */
package admob

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.random.Random

import org.prebid.mobile.admob.PrebidBannerAdapter
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationBannerAdUnit

import app.ads.internal.AdConfigHelper
import app.ads.internal.AdDisplayHelper
import model.AdServerType
import app.ads.prebid.PrebidBidder

class AdmobBannerFullScreenAd(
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
     * Built from the same id and prebidConfig as the ad; in this class only its partnerId is read,
     * by getPartnerId.
     */
    val partnerBidder: PrebidBidder = PrebidBidder(id, prebidConfig)

    /**
     * Created fresh on each load in loadAndShow and released in destroy; null before the first
     * load and after destroy.
     */
    var adView: AdView? = null

    /**
     * Set to false when each Prebid fetch starts and to true by whichever of onDemandFetched or
     * onLoadTimeout acts first.
     */
    var loadHandled: Boolean = false

    override fun show(adRequest: AdRequest) {
        setAdShowedListener(adRequest.adShowedListener)

        if (isAllowShow() && isLoaded()) {
            val context = adRequest.context
            adView?.let {
                AdDisplayHelper.show(
                    context = context,
                    adFormat = AdFormat.Interstitial,
                    adView = it,
                    callback = AdShowCallback(this, adRequest, context)
                )
            }
            // The cache listener is told null after every allowed show, even when adView was null
            // and nothing was displayed.
            getCacheListener()?.onCacheChange(null)
        } else {
            // The frequency check picks the error: if checkIndexShow still passes, another show
            // check refused it and the error is SHOW_ERROR; otherwise it is REJECT_BY_FREQUENCY.
            this.callWhenError(
                listener = getAdShowedListener(),
                errorCode = if (checkIndexShow())
                    ErrorCode.SHOW_ERROR
                else
                    ErrorCode.REJECT_BY_FREQUENCY
            )
        }
    }

    override fun loadAndShow(showOnLoad: Boolean, adRequest: AdRequest) {
        if (checkIndexShow()) {
            if (!isLoaded()) {
                val context = adRequest.context

                val extras = Bundle()

                // In debug builds a fixed unit id replaces adCode.
                val adUnit = if (LogUtils.isDebug) "ca-app-pub-3940256099942544/9214589741" else adCode
                // The same extras Bundle goes into the request and, on the Prebid path, to
                // BannerDemandListener; the adapter class that keys it differs between the Prebid
                // and plain paths.
                val googleRequest = if (isPrebid()) {
                    com.google.android.gms.ads.AdRequest.Builder()
                        .addNetworkExtrasBundle(PrebidBannerAdapter::class.java, extras)
                        .build()
                } else {
                    com.google.android.gms.ads.AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }

                // A new AdView replaces the field on every load that gets this far;
                // MEDIUM_RECTANGLE is 300x250, matching the size given to the Prebid ad unit
                // below.
                adView = AdView(context)
                adView?.adUnitId = adUnit
                adView?.setAdSize(AdSize.MEDIUM_RECTANGLE)
                adView?.adListener = BannerLoadListener(this, showOnLoad, adRequest)

                val partnerUnitIdBidderCode = prebidConfig?.partnerUnitIdBidderCode
                // Prebid is used only when the method is ADMOB and a bidder code is set; a Prebid
                // config without a code falls back to a direct loadAd.
                if (isPrebid() && partnerUnitIdBidderCode != null) {
                    fetchDemandWithTimeout(
                        adRequest,
                        googleRequest,
                        MediationBannerAdUnit(
                            context,
                            partnerUnitIdBidderCode,
                            org.prebid.mobile.AdSize(300, 250),
                            BannerDemandListener(
                                extras,
                                this,
                                adView,
                            )
                        )
                    )
                } else {
                    adView?.loadAd(googleRequest)
                }

                // Pa_Requests is counted here only for non-Prebid loads, whichever branch ran
                // above.
                if (!isPrebid()) updateReportNet(Metrics.Pa_Requests)

                // The paid-event listener is attached after the load starts, on the same AdView,
                // so each paid event of this view is reported as estimated earning.
                adView?.setOnPaidEventListener { adValue ->
                    reportPaidEvent(this, adValue)
                }
            } else {
                // Already loaded: no new request is made and the base class is told the ad is
                // ready.
                updateWhenAdReady(showOnLoad, adRequest)
            }
        } else {
            updateWhenAdRejectFrequency(adRequest, false)
        }
    }

    override fun isAllowShow(): Boolean {
        // Non-Prebid ads need an AdView plus the base checks; Prebid ads need the frequency check,
        // no show yet and a load under one hour old, and do not look at adView.
        return if (!isPrebid())
            adView != null && super.isAllowShow()
        else {
            if (checkIndexShow() && !isAdShowed && wasLoadTimeLessThanNHoursAgo(1))
                true
            else
                false
        }
    }

    override fun isReady(): Boolean {
        return isLoaded()
    }

    override fun getPartnerId(): String {
        return partnerBidder.partnerId
    }

    override fun isPrebid(): Boolean {
        return prebidConfig?.prebidMethod == AdServerType.ADMOB
    }

    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
    }

    override fun getCurrentClassFullName(): String {
        // Returns AdConfigHelper.md5Hex of a fixed label, not the Kotlin class name.
        return AdConfigHelper.md5Hex("AdmobBannerFullScreen")
    }

    fun fetchDemandWithTimeout(
        adRequest: AdRequest,
        googleRequest: com.google.android.gms.ads.AdRequest,
        mediationBannerAdUnit: MediationBannerAdUnit
    ) {
        // A new single-thread executor per load lets the timeout tell whether this load's demand
        // already returned, by whether this executor is shut down.
        val executor = Executors.newSingleThreadExecutor()
        this.loadHandled = false
        val requestStart = System.currentTimeMillis()

        executor.execute {
            fetchDemand(mediationBannerAdUnit, requestStart, this, googleRequest, executor)
        }

        // Fails the load if no demand arrived within the configured delay
        if (this.timeDelay > 0) {
            // For example, timeDelay 2000 posts onLoadTimeout two seconds later on the main
            // thread; it fails the load only if demand has not yet been handled.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                onLoadTimeout(this, executor, adRequest)
            }, this.timeDelay)
        }
    }

    companion object {
        private fun reportPaidEvent(ad: AdmobBannerFullScreenAd, adValue: AdValue) {
            // Revenue is in currency units: valueMicros 2_500_000 gives 2.5; in debug a random 0
            // to 999_999 micros replaces it, always under 1.0.
            val revenue = (if (LogUtils.isDebug) Random.nextLong(0, 1_000_000) else adValue.valueMicros) / 1000000.0
            ad.updateReportNet(Metrics.Est_Earning, Earning(revenue, adValue.currencyCode))
        }


        @JvmStatic
        internal fun fetchDemand(
            mediationBannerAdUnit: MediationBannerAdUnit,
            requestStart: Long,
            ad: AdmobBannerFullScreenAd,
            googleRequest: com.google.android.gms.ads.AdRequest,
            executor: ExecutorService
        ) {
            // fetchDemand is called on the executor thread; the callback carries the start time
            // and executor so onDemandFetched can time the fetch and shut the executor down.
            mediationBannerAdUnit.fetchDemand {
                onDemandFetched(requestStart, ad, googleRequest, it, executor)
            }
        }

        @JvmStatic
        internal fun onDemandFetched(
            requestStart: Long,
            ad: AdmobBannerFullScreenAd,
            googleRequest: com.google.android.gms.ads.AdRequest,
            result: FetchDemandResult,
            executor: ExecutorService
        ) {
            val totalTime = System.currentTimeMillis() - requestStart
            // The fetch is over, so its thread ends, and a timeout posted for this load sees the
            // executor shut down and does nothing, even after a newer load has reset loadHandled.
            executor.shutdown()

            if (!ad.loadHandled) {
                ad.loadHandled = true
                // A delay of 0 or below sets no timeout and disables the lateness check. For
                // example, delay 2000 with 2500 elapsed drops the result.
                val delay = ad.timeDelay
                // Demand that arrived after the delay is ignored
                if (totalTime > delay && delay > 0) return
                val adView = ad.adView
                if (adView != null)
                    adView.loadAd(googleRequest)
            }
        }

        @JvmStatic
        internal fun onLoadTimeout(
            ad: AdmobBannerFullScreenAd,
            executor: ExecutorService,
            adRequest: AdRequest
        ) {
            // Acts only if demand was not handled and onDemandFetched has not shut the executor
            // down; shutdownNow then interrupts a fetch still running before the load is reported
            // failed.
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
