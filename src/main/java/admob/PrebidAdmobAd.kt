/*
 * Shows a Google Mobile Ads native ad full screen as an interstitial, optionally fetching a Prebid
 * bid first. loadAndShow builds an AdLoader. When the config selects ADMOB and has a partner unit
 * id, loadWithPrebid fetches demand on a single-thread executor and races it against a main-thread
 * timeout, and loadDone and the executor's shutdown state let only the first of the two finish the
 * load. A fetch that wins starts the native load, whose ad handleNativeAdLoaded stores in
 * nativeAd. show then inflates a layout, binds the ad into it and passes it to AdDisplayHelper.
 */
package admob

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

import app.ads.prebid.PrebidBidder

import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest as BaseAdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import app.ads.internal.AdConfigHelper
import app.ads.internal.AdDisplayHelper

import model.AdServerType

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.random.Random

import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.ResultCode
import org.prebid.mobile.admob.PrebidNativeAdapter
import org.prebid.mobile.eventhandlers.AdEvent

class PrebidAdmobAd(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long,
    val prebidConfig: PrebidConfig?,
) : BaseInterstitialAd(
    id, adCode, appKeyId, refresh,
    sessionDuration, sessionImpression
) {
    /**
     * Set only by handleNativeAdLoaded; its presence alone makes isReady true, and destroy
     * releases it.
     */
    var nativeAd: NativeAd? = null
    /**
     * Built from this ad's id and Prebid config; it receives load events and registers each new
     * CustomNativeAdUnit.
     */
    val prebidBidder: PrebidBidder = PrebidBidder(id, prebidConfig)
    /**
     * Replaced on every Prebid load; while it is null, fetchPrebidDemand starts no fetch.
     */
    private var customAdUnit: CustomNativeAdUnit? = null

    companion object {
        private fun reportNativeEarning(
            ad: PrebidAdmobAd,
            adValue: AdValue
        ) {
            // Debug builds report a random value instead of the real one
            val micros = if (LogUtils.isDebug)
                Random.nextLong(0, 1_000_000)
            else adValue.valueMicros

            // Converts micros to currency units, for example 2500000 becomes 2.5.
            val adValueDouble = (micros / 1_000_000.0)
            LogUtils.d("adValue native: $adValue")
            LogUtils.d("adValue native: $adValueDouble")
            ad.updateReportNet(Metrics.Est_Earning, Earning(adValueDouble, adValue.currencyCode))
        }

        private fun handleNativeAdLoaded(
            ad: PrebidAdmobAd,
            nativeAd: NativeAd
        ) {
            val responseInfo = nativeAd.responseInfo
            val mediationAdapterClassName = responseInfo?.mediationAdapterClassName

            // An ad from an adapter whose class name contains PrebidNativeAdapter is sent as
            // APP_EVENT_RECEIVED. Any other adapter, or missing response info, gives LOADED.
            if (mediationAdapterClassName?.contains("PrebidNativeAdapter") == true) {
                ad.prebidBidder.sendEvent(AdEvent.APP_EVENT_RECEIVED)
            } else {
                ad.prebidBidder.sendEvent(AdEvent.LOADED)
            }
            nativeAd.setOnPaidEventListener { adValue ->
                reportNativeEarning(ad, adValue)
            }
            // Storing the ad here is what makes the ad ready for show; load failures go to
            // NativeAdLoadListener instead.
            ad.nativeAd = nativeAd
        }

        /**
         * Runs when the Prebid fetch answers, on whatever thread fetchDemand calls back on.
         * resultCode is not checked, so a bid or no bid both go on to the native load, unless the
         * timeout already ended this load or the answer came too late.
         */
        private fun onPrebidFetchResult(
            startTime: Long,
            ad: PrebidAdmobAd,
            adLoader: AdLoader,
            prebidRequest: AdRequest,
            adRequest: BaseAdRequest,
            resultCode: ResultCode,
            executor: ExecutorService
        ) {
            val elapsed = System.currentTimeMillis() - startTime
            LogUtils.d("call elapsed :$elapsed")
            // The fetch is over, so its thread ends, and a timeout posted for this load sees the
            // executor shut down and does nothing, even after a newer load has reset loadDone.
            executor.shutdown()
            // If onPrebidTimeout already set loadDone, it has also reported the failure, so
            // nothing more is done.
            if (!ad.loadDone) {
                ad.loadDone = true
                // A bid that arrives after the configured delay counts as a failed load
                if (elapsed > ad.timeDelay && ad.timeDelay > 0) {
                    // For example, with timeDelay 3000 a result after 3500 ms ends here. A
                    // timeDelay of 0 or below sets no timeout and never ends here.
                    ad.updateWhenAdLoadFailed(adRequest)
                } else {
                    // Loads the same prebidRequest that fetchDemand received, with its
                    // PrebidNativeAdapter extras bundle.
                    adLoader.loadAd(prebidRequest)
                }
            }
        }

        private fun fetchPrebidDemand(
            ad: PrebidAdmobAd,
            prebidRequest: AdRequest,
            startTime: Long,
            adLoader: AdLoader,
            adRequest: BaseAdRequest,
            executor: ExecutorService
        ) {
            // Runs on the executor thread. If customAdUnit is null, no callback comes, and only a
            // timeout, when one is posted, can end the load.
            ad.customAdUnit?.fetchDemand(prebidRequest) { resultCode ->
                onPrebidFetchResult(
                    startTime,
                    ad,
                    adLoader,
                    prebidRequest,
                    adRequest,
                    resultCode,
                    executor
                )
            }
        }

        /**
         * Posted on the main looper timeDelay ms after the load starts. It acts only if the fetch
         * has not finished this load: it marks the load done, tries to stop a fetch still running
         * with shutdownNow, and reports the failure once.
         */
        private fun onPrebidTimeout(
            ad: PrebidAdmobAd,
            executor: ExecutorService,
            adRequest: BaseAdRequest
        ) {
            if (!(ad.loadDone || executor.isShutdown)) {
                ad.loadDone = true
                executor.shutdownNow()
                ad.updateWhenAdLoadFailed(adRequest)
            }
        }

        /**
         * Text assets with no value become INVISIBLE and keep their space, while a missing icon is
         * GONE. setNativeAd is called after all asset views are filled.
         */
        private fun populateNativeAdView(view: NativeAdView, nativeAd: NativeAd) {
            view.visibility = View.VISIBLE
            setTextOrHide(view.callToActionView, nativeAd.callToAction)
            val logoView = view.iconView
            val drawableIcon = nativeAd.icon?.drawable
            // Only an ImageView icon is filled; a view of another type, or no view, is left
            // untouched.
            when (logoView) {
                is ImageView -> {
                    logoView.visibility = if (drawableIcon != null) View.VISIBLE else View.GONE
                    drawableIcon?.let { logoView.setImageDrawable(it) }
                }
            }
            setTextOrHide(view.priceView, nativeAd.price)
            setTextOrHide(view.storeView, nativeAd.store)
            setTextOrHide(view.bodyView, nativeAd.body)
            setTextOrHide(view.advertiserView, nativeAd.advertiser)
            setTextOrHide(view.headlineView, nativeAd.headline)
            view.setNativeAd(nativeAd)
        }

        private fun setTextOrHide(view: View?, text: String?) {
            // A view that is null or not a TextView is skipped, so a layout without that slot does
            // not fail here.
            if (view is TextView) {
                view.visibility = if (text != null) View.VISIBLE else View.INVISIBLE
                view.text = text
            }
        }
    }

    override fun show(adRequest: BaseAdRequest) {
        adShowedListener = adRequest.adShowedListener
        val activity = adRequest.context
        // Showing needs both the frequency check and a loaded nativeAd; the error code then
        // depends only on checkIndexShow.
        if (!isAllowShow() || !isReady()) {
            if (checkIndexShow()) {
                callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
            } else {
                callWhenError(adShowedListener, ErrorCode.REJECT_BY_FREQUENCY)
            }
            return
        }
        // When nativeAd is null at this point, SHOW_ERROR is reported instead.
        nativeAd?.let { nativeAd ->
            val adView = LayoutInflater.from(activity).inflate(R.layout.weldero_admob_native_full, null)
            // The layout root must be a NativeAdView; otherwise this cast throws before anything
            // is shown.
            adView as NativeAdView
            // A failure while binding views is only printed, and the ad is still passed on for
            // display.
            try {
                adView.mediaView = adView.findViewById(R.id.ad_media)
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_logo)
                adView.starRatingView = adView.findViewById(R.id.ad_stars)

                populateNativeAdView(adView, nativeAd)
            } catch (e : Exception) {
                e.printStackTrace() }
            // Only a value other than -1 recolours the call-to-action button and the ad label;
            // with -1 the layout's own tints stay.
            if (AdConfigHelper.getColorCta(adRequest) != -1) {
                val cta = adView.findViewById<Button?>(R.id.ad_call_to_action)
                cta?.backgroundTintList = ColorStateList.valueOf(
                    AdConfigHelper.getColorCta(adRequest)
                )
                val ads = adView.findViewById<TextView?>(R.id.tv_ads)
                ads?.backgroundTintList = ColorStateList.valueOf(
                    AdConfigHelper.getColorCta(adRequest)
                )
            }
            // The same rule applies to the background: -1 keeps the layout's own.
            if (AdConfigHelper.getBackgroundRes(adRequest) != -1) {
                adView.setBackgroundResource(AdConfigHelper.getBackgroundRes(adRequest))
            }
            AdDisplayHelper.show(
                activity,
                AdFormat.Interstitial,
                adView,
                AdShowCallback(this, adRequest, activity)
            )
        } ?: callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
    }

    override fun loadAndShow(showOnLoaded: Boolean, adRequest: BaseAdRequest) {
        if (checkIndexShow()) {
            val activity = adRequest.context
            // A ready ad skips loading entirely and goes straight to updateWhenAdReady.
            if (isReady()) {
                updateWhenAdReady(showOnLoaded, adRequest, false)
                return
            }
            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

            val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()

            // Debug builds use a fixed ad unit id in place of adCode. Loaded ads go to
            // handleNativeAdLoaded, and load events to NativeAdLoadListener.
            val adLoader = AdLoader.Builder(
                activity,
                if (LogUtils.isDebug) "ca-app-pub-3940256099942544/2247696110" else adCode
            ).forNativeAd { handleNativeAdLoaded(this, it) }
                .withAdListener(NativeAdLoadListener(this, adRequest, showOnLoaded))
                .withNativeAdOptions(adOptions)
                .build()

            val adUnitId = prebidConfig?.partnerUnitIdBidderCode
            // Prebid is used only when the config selects ADMOB and names a partner unit id;
            // otherwise exactly one native ad is requested directly. In native Prebid test mode a
            // fixed server ad unit id replaces the configured one.
            if (isPrebid() && adUnitId != null) {
                val serverAdUnitId = if (LogUtils.isNativePrebidTest) {
                    "prebid-demo-banner-native-styles"
                } else adUnitId
                // Every Prebid load creates and registers a new ad unit, which replaces the
                // previous customAdUnit.
                customAdUnit = CustomNativeAdUnit(serverAdUnitId, prebidBidder).also {
                    prebidBidder.registerAdUnit(it)
                }
                loadWithPrebid(adRequest, adLoader)
            } else {
                adLoader.loadAds(AdRequest.Builder().build(), 1)
            }
            // Pa_Requests is counted here only for loads without Prebid.
            if (!isPrebid()) updateReportNet(Metrics.Pa_Requests)
        } else {
            updateWhenAdRejectFrequency(adRequest)
        }
    }

    /**
     * Ads without Prebid need isLoaded and the base checks. Prebid ads skip super.isAllowShow and
     * instead need checkIndexShow, isAdShowed false and wasLoadTimeLessThanNHoursAgo(1).
     */
    override fun isAllowShow(): Boolean {
        if (!isPrebid())
            return isLoaded() && super.isAllowShow()
        return if (!checkIndexShow()) false
        else !isAdShowed && wasLoadTimeLessThanNHoursAgo(1)
    }

    override fun isReady(): Boolean {
        return nativeAd != null
    }

    override fun getPartnerId(): String {
        return prebidBidder.partnerId
    }

    /**
     * A null config, or any prebidMethod other than ADMOB, means a plain load.
     */
    override fun isPrebid(): Boolean {
        return prebidConfig?.prebidMethod == AdServerType.ADMOB
    }

    override fun destroy() {
        super.destroy()
        // The NativeAd is destroyed before the reference is dropped, so its resources are
        // released.
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun getCurrentClassFullName(): String {
        return AdConfigHelper.md5Hex("AdmobNativeFullScreen")
    }
    /**
     * Written by the fetch callback and the main-thread timeout, possibly on different threads;
     * reset at the start of each Prebid load.
     */
    private var loadDone = false
    private fun loadWithPrebid(
        adRequest: BaseAdRequest,
        adLoader: AdLoader
    ) {

        // Each Prebid load gets its own executor, so its shutdown state marks that one load as
        // answered.
        val executor = Executors.newSingleThreadExecutor()
        loadDone = false
        // startTime lets onPrebidFetchResult compare how long the fetch took against timeDelay.
        val startTime = System.currentTimeMillis()

        val extras = Bundle()
        // Get bid from Prebid
        val prebidRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(PrebidNativeAdapter::class.java, extras)
            .build()
        executor.execute {
            fetchPrebidDemand(
                this,
                prebidRequest,
                startTime,
                adLoader,
                adRequest,
                executor
            )
        }
        // A timeout is posted only when timeDelay is positive; with 2000, onPrebidTimeout runs on
        // the main thread 2000 ms after this call.
        if (timeDelay > 0) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ onPrebidTimeout(this, executor, adRequest) }, timeDelay)
        }
    }

}
