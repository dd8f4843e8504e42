/*
 * Runs once the MAX SDK has initialized for a native ad load. It builds the MaxNativeAdLoader on
 * the MaxNativeAd, attaches revenue and native listeners, and shows a loading placeholder in the
 * container. It then starts the load, either after a Prebid demand fetch or directly. Results
 * arrive through MaxNativeListener, and a failed initialization ends the request as a failed load.
 */
package app.ads

import android.content.Context
import android.view.ViewGroup

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader

import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import app.ads.internal.AdConfigHelper

import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.ResultCode

internal class MaxNativeInitCallback(
    private val ad: MaxNativeAd,
    private val context: Context,
    private val container: ViewGroup?,
    private val request: AdRequest,
    private val updateOnLoad: Boolean
) : InitAdListener {

    override fun onDone() {
        // The loader and its listeners are set before the placeholder and the load, so no load
        // result can arrive before its listener is attached.
        ad.loader = MaxNativeAdLoader(ad.adCode, context)

        ad.loader?.setRevenueListener { impressionData ->
            reportEstimatedEarning(ad, impressionData)
        }

        ad.loader?.setNativeAdListener(
            MaxNativeListener(ad, updateOnLoad, request)
        )

        // With no container, no placeholder is shown, but the load still runs.
        container?.let {
            // Medium, Big and Full each pick their own shimmer layout, and Custom uses the loading
            // view from the request's binder. Any other type gets the small shimmer layout.
            when (AdConfigHelper.getNativeSizeType(request)) {
                NativeAdRequest.Type.Medium -> ad.loadShimmerNative(
                    context,
                    it,
                    R.layout.weldero_shimmer_native_medium,
                    AdConfigHelper.getColorCta(request),
                    AdConfigHelper.getBackgroundRes(request)
                )

                NativeAdRequest.Type.Big -> ad.loadShimmerNative(
                    context,
                    it,
                    R.layout.weldero_shimmer_native_big,
                    AdConfigHelper.getColorCta(request),
                    AdConfigHelper.getBackgroundRes(request)
                )

                NativeAdRequest.Type.Full -> ad.loadShimmerNative(
                    context,
                    it,
                    R.layout.weldero_shimmer_native_full,
                    AdConfigHelper.getColorCta(request),
                    AdConfigHelper.getBackgroundRes(request)
                )

                // Custom shows nothing if the request is not a NativeAdRequest or its binder has
                // no loading view.
                NativeAdRequest.Type.Custom -> {
                    val loadingView =
                        (request as? NativeAdRequest)?.getNativeAdViewBinder()?.getLoadingView()
                    loadingView?.let { view -> ad.loadLoadingView(view, it) }
                }

                else -> ad.loadShimmerNative(
                    context,
                    it,
                    R.layout.weldero_shimmer_native_small,
                    AdConfigHelper.getColorCta(request),
                    AdConfigHelper.getBackgroundRes(request)
                )
            }
        }
        val partnerUnitIdBidderCode = ad.prebidConfig?.partnerUnitIdBidderCode
        if (ad.isPrebid() && partnerUnitIdBidderCode != null) {
            // When LogUtils.isNativePrebidTest is set, a fixed demo ad unit ID replaces the
            // configured bidder code.
            val serverAdUnitId =
                if (LogUtils.isNativePrebidTest) "prebid-demo-banner-native-styles" else partnerUnitIdBidderCode

            // Register the ad unit with the bidder
            val unit = CustomNativeAdUnit(serverAdUnitId, ad.bidder)
            // The unit is registered with the bidder before its demand fetch starts.
            ad.bidder.registerAdUnit(unit)

            // Fetch demand, then load the native ad
            // The callback loads the MAX ad whatever the result code, so a failed fetch still
            // leads to a MAX load.
            unit.fetchDemand(ad.loader) { resultCode -> onNativeDemandFetched(ad, resultCode) }
        } else {
            ad.loader?.loadAd()
        }
        if (!ad.isPrebid()) {
            ad.updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun onError(code: ErrorCode) {
        ad.updateWhenAdLoadFailed(request)
    }

    companion object {
        private fun reportEstimatedEarning(
            ad: MaxNativeAd,
            impressionData: MaxAd
        ) {
            // Revenue is reported as Est_Earning in USD, the same as for interstitials.
            ad.updateReportNet(
                Metrics.Est_Earning, Earning(
                    impressionData.revenue, "USD"
                )
            )
        }

        /**
         * resultCode is not read. If ad.loader has been cleared by the time the fetch returns, no
         * load starts.
         */
        private fun onNativeDemandFetched(ad: MaxNativeAd, resultCode: ResultCode) {
            val loader = ad.loader
            if (loader != null) {
                loader.loadAd()
            }
        }
    }
}
