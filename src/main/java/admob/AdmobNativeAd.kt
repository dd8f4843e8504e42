/*
 * Loads, caches and shows one AdMob native ad, and can route the request through a Prebid demand
 * fetch first. loadAndShow shows a placeholder in the caller's container, builds an AdLoader and
 * requests one ad. The loader's callback hands the ad to bindNativeAd, which stores it in
 * nativeAd; from then on isReady is true. show inflates a layout that matches the request's size
 * type, binds the ad's assets into it, records the impression, and may start the next load.
 * destroy releases the ad and clears nativeAd, so a later loadAndShow must fetch a new one.
 */
package admob

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.ads.internal.AdConfigHelper
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest as AdMobRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import app.ads.prebid.PrebidBidder
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseNativeAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.base.NativeAdRequest.Type
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import kotlin.random.Random
import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.ResultCode
import org.prebid.mobile.admob.PrebidNativeAdapter
import org.prebid.mobile.eventhandlers.AdEvent
import model.AdServerType

class AdmobNativeAd(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long,
     val prebidConfig: PrebidConfig?,
) :
    BaseNativeAd(
        id,
        adCode,
        appKeyId,
        refresh,
        sessionDuration,
        sessionImpression
    ) {


    /**
     * Holds the loaded ad. It is set only by bindNativeAd and cleared by destroy, and a non-null
     * value is what makes isReady return true.
     */
    var nativeAd: NativeAd? = null
    /**
     * Built from the same id and prebidConfig as this ad; it receives the registered Prebid ad
     * unit, the load and fail events, and supplies getPartnerId.
     */
    val partnerBidder = PrebidBidder(id, prebidConfig)
    /**
     * Needs both isLoaded and the base class checks; if either fails, show takes its rejection
     * branch.
     */
    override fun isAllowShow(): Boolean {
        return if (isLoaded() && super.isAllowShow()) {
            true
        } else {
            false
        }
    }

    override fun isReady(): Boolean {
        return if (nativeAd != null) {
            true
        } else {
            false
        }
    }

    /**
     * Shows the cached ad in adRequest.view. If the container is missing it reports
     * NO_VIEW_TO_ATTACH; if the ad is not allowed or not ready it clears the container and reports
     * an error. Whenever a container was given, reloadAd runs at the end, whatever the outcome.
     */
    override fun show(adRequest: AdRequest) {
        adShowedListener = adRequest.adShowedListener
        val container = adRequest.view
        val context = adRequest.getContext()
        if (isAllowShow() && isReady()) {
            if (container != null) {
                nativeAd?.also {
                    // The inflated view is kept so the CTA tint and the background can be applied
                    // to it after the switch.
                    val adView = when (AdConfigHelper.getNativeSizeType(adRequest)) {
                        Type.Small -> {
                            inflateNativeAdView(
                                context,
                                container,
                                it,
                                R.layout.weldero_admob_native_small
                            )
                        }

                        Type.Medium -> {
                            inflateNativeAdView(
                                context,
                                container,
                                it,
                                R.layout.weldero_admob_native_medium
                            )
                        }

                        Type.Big -> {
                            inflateNativeAdView(
                                context,
                                container,
                                it,
                                R.layout.weldero_admob_native_big
                            )
                        }

                        Type.Full -> {
                            inflateNativeAdView(
                                context,
                                container,
                                it,
                                R.layout.weldero_admob_native_full
                            )
                        }

                        // Custom only applies when the request is a NativeAdRequest that carries a
                        // binder; otherwise it falls back to the small built-in layout.
                        Type.Custom -> {
                            if (adRequest is NativeAdRequest && adRequest.nativeAdViewBinder != null) {
                                val binder = adRequest.nativeAdViewBinder!!

                                // Inflates the NativeAdView wrapper without a parent, then
                                // inflates the caller's layout into it with attach set to true, so
                                // the binder's ids are looked up inside the wrapper.
                                val adView = LayoutInflater.from(context).inflate(
                                    R.layout.weldero_admob_native_custom,
                                    null
                                ) as NativeAdView

                                LayoutInflater.from(context)
                                    .inflate(binder.layoutId, adView, true)

                                val mediaView =
                                    adView.findViewById<ViewGroup>(binder.mediaContentViewGroupId)
                                // The binder's media group is emptied and given a new MediaView
                                // that fills it, and that MediaView becomes the ad's media view.
                                // If the id is not found, no media view is set.
                                if (mediaView != null) {
                                    mediaView.removeAllViews()
                                    val media = MediaView(context)
                                    val layoutParam = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                    media.layoutParams = layoutParam
                                    adView.mediaView = media
                                    mediaView.addView(media)
                                }
                                // Asset views come from the binder ids, and a missing id leaves
                                // that asset null. Star rating, price and store are not bound in
                                // this branch.
                                adView.headlineView =
                                    adView.findViewById(binder.titleTextViewId)
                                adView.bodyView = adView.findViewById(binder.bodyTextViewId)
                                adView.callToActionView =
                                    adView.findViewById(binder.callToActionButtonId)
                                adView.iconView = adView.findViewById(binder.iconImageViewId)
                                adView.advertiserView =
                                    adView.findViewById(binder.advertiserTextViewId)
                                container.removeAllViews()
                                container.addView(adView)
                                populateNativeAdView(adView, it)

                                adView
                            } else {
                                inflateNativeAdView(
                                    context,
                                    container,
                                    it,
                                    R.layout.weldero_admob_native_small
                                )
                            }
                        }
                    }
                    // Styling applies only to the built-in layouts, where the ad_call_to_action
                    // and tv_ads ids are known. A value of -1 from either helper means no
                    // override, so a CTA color of -1 leaves the tint from the XML in place.
                    if (AdConfigHelper.getNativeSizeType(adRequest) != Type.Custom) {
                        if (AdConfigHelper.getColorCta(adRequest) != -1) {
                            val btnAction = adView.findViewById<Button>(R.id.ad_call_to_action)
                            btnAction?.backgroundTintList =
                                ColorStateList.valueOf(AdConfigHelper.getColorCta(adRequest))
                            val btnAds = adView.findViewById<TextView>(R.id.tv_ads)
                            btnAds?.backgroundTintList =
                                ColorStateList.valueOf(AdConfigHelper.getColorCta(adRequest))
                        }
                        if (AdConfigHelper.getBackgroundRes(adRequest) != -1) {
                            adView.setBackgroundResource(AdConfigHelper.getBackgroundRes(adRequest))
                        }
                    }
                    // This runs only after a successful attach, so the show time and the
                    // impression update are not recorded for the error paths.
                    setLastShowTime(System.currentTimeMillis())
                    updateWhenAdShowed(adRequest)
                    addDebugView(adRequest.getContext(), container)
                    // When a next load is allowed, a new request built from the context alone is
                    // loaded, and the cache listener is told with true that a reload is in
                    // progress. Otherwise it is told only that the cache changed.
                    val isLoadNext = adRequest.isAllowLoadNext()
                    if (isLoadNext) {
                        load(AdRequest(AdRequest.Builder(context)))
                        cacheListener?.onCacheChange(null, true)
                    } else {
                        cacheListener?.onCacheChange(null)
                    }
                } ?: run {
                    callWhenError(
                        adShowedListener,
                        ErrorCode.SHOW_ERROR
                    )
                }
            } else {
                adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            }
        } else {
            container?.removeAllViews()
            // checkIndexShow passing means the frequency rule allowed the show, so the failure
            // came from readiness and SHOW_ERROR is reported; otherwise the frequency cap is the
            // cause.
            val errorCode = if (checkIndexShow()) {
                ErrorCode.SHOW_ERROR
            } else {
                ErrorCode.REJECT_BY_FREQUENCY
            }
            callWhenError(adShowedListener, errorCode)
        }
        container?.let { reloadAd(it, adRequest) }

    }

    /**
     * Gated by checkIndexShow. A cached ad is reported through updateWhenAdReady with no new
     * request. Otherwise a placeholder is shown first, then a load goes either through a Prebid
     * demand fetch or straight to AdMob. Results arrive in AdmobNativeAdListener and in
     * bindNativeAd.
     */
    override fun loadAndShow(showOnLoad: Boolean, adRequest: AdRequest) {
        val canLoad = checkIndexShow()
        if (canLoad) {
            val container: ViewGroup? = adRequest.view
            val context = adRequest.getContext()
            if (isReady()) {
                updateWhenAdReady(showOnLoad, adRequest, false)
            } else {
                // The placeholder is only drawn when there is a container. For Custom it uses the
                // binder's loadingView if one exists, and shows nothing if not.
                container?.let { parent ->
                    when (AdConfigHelper.getNativeSizeType(adRequest)) {
                        Type.Small -> {
                            loadShimmerNative(
                                context,
                                parent,
                                R.layout.weldero_shimmer_native_small,
                                AdConfigHelper.getColorCta(adRequest),
                                AdConfigHelper.getBackgroundRes(adRequest)
                            )
                        }

                        Type.Medium -> {
                            loadShimmerNative(
                                context,
                                parent,
                                R.layout.weldero_shimmer_native_medium,
                                AdConfigHelper.getColorCta(adRequest),
                                AdConfigHelper.getBackgroundRes(adRequest)
                            )
                        }

                        Type.Big -> {
                            loadShimmerNative(
                                context,
                                parent,
                                R.layout.weldero_shimmer_native_big,
                                AdConfigHelper.getColorCta(adRequest),
                                AdConfigHelper.getBackgroundRes(adRequest)
                            )
                        }

                        Type.Full -> {
                            loadShimmerNative(
                                context,
                                parent,
                                R.layout.weldero_shimmer_native_full,
                                AdConfigHelper.getColorCta(adRequest),
                                AdConfigHelper.getBackgroundRes(adRequest)
                            )
                        }

                        Type.Custom -> {
                            (adRequest as? NativeAdRequest)?.nativeAdViewBinder?.loadingView?.let {
                                loadLoadingView(
                                    it,
                                    parent
                                )
                            }

                        }

                        else -> {
                            loadShimmerNative(
                                context,
                                parent,
                                R.layout.weldero_shimmer_native_small,
                                AdConfigHelper.getColorCta(adRequest),
                                AdConfigHelper.getBackgroundRes(adRequest)
                            )
                        }
                    }
                }

                // Video native ads start muted.
                val videoOptions = VideoOptions.Builder()
                    .setStartMuted(true)
                    .build()
                val adOptions = NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build()

                // Debug builds load Google's public native test unit
                val builder =
                    AdLoader.Builder(
                        context,
                        if (LogUtils.isDebug) "ca-app-pub-3940256099942544/2247696110" else adCode
                    )
                        .forNativeAd {
                           // The loader's callback stores the ad on this instance and sends the
                           // bidder event, which is what makes isReady true.
                           bindNativeAd(this@AdmobNativeAd, it)
                        }
                val adListener =
                    AdmobNativeAdListener(
                    this,
                    adRequest,
                    showOnLoad
                )
                val adLoader = builder.withAdListener(adListener)
                    .withNativeAdOptions(adOptions).build()


                // The Prebid path needs both the ADMOB server type and a bidder code. The null
                // check also lets prebidConfig be read without a safe call on the next line.
                if (isPrebid() && prebidConfig?.partnerUnitIdBidderCode != null) {
                    val unitIdBidderPrebid = prebidConfig.partnerUnitIdBidderCode
                    val prebidAdUnit = CustomNativeAdUnit(
                        if (LogUtils.isNativePrebidTest) "prebid-demo-banner-native-styles" else unitIdBidderPrebid,
                        partnerBidder
                    )
                    partnerBidder.registerAdUnit(prebidAdUnit)

                    // The demand fetch fills the same extras bundle that the Prebid adapter reads
                    val bundle = Bundle()
                    // The request shares the same bundle instance that fetchDemand writes into, so
                    // the demand results are present when the request is loaded in the callback.
                    val prebidRequest =
                        AdMobRequest.Builder().addNetworkExtrasBundle(
                            PrebidNativeAdapter::class.java,
                            bundle
                        )
                            .build()
                    // The callback loads the ad whatever result code comes back, so a failed
                    // demand fetch still results in a plain AdMob request.
                    prebidAdUnit.fetchDemand(bundle) { code ->
                        loadWithDemand(
                            adLoader,
                            prebidRequest,
                            code
                        )
                    }

                } else {
                    // Without Prebid, exactly one ad is requested.
                    adLoader.loadAds(AdMobRequest.Builder().build(), 1)
                }
                // The request metric is counted here only for non-Prebid loads.
                if (!isPrebid()) {
                    updateReportNet(Metrics.Pa_Requests)
                }
            }
        } else {
            updateWhenAdRejectFrequency(adRequest)
        }
    }


    /**
     * Clearing nativeAd after destroying it makes isReady false, so the released ad is never shown
     * again.
     */
    override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    /**
     * Returns an MD5 hash of a fixed label, not the class's actual name.
     */
    override fun getCurrentClassFullName(): String {
        return AdConfigHelper.md5Hex("AdmobNative")
    }

    override fun getPartnerId(): String {
        return partnerBidder.partnerId
    }

    override fun isPrebid(): Boolean {
        return if (prebidConfig?.prebidMethod == AdServerType.ADMOB) {
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * A null ad is ignored. If the mediation adapter's class name contains
         * PrebidNativeAdapter, the Prebid bidder gets APP_EVENT_RECEIVED instead of LOADED. The
         * paid-event listener is attached before the ad is stored.
         */
        fun bindNativeAd(owner: AdmobNativeAd, nativeAd: NativeAd?) {
            nativeAd?.let {
                val responseInfo = it.responseInfo
                val className = responseInfo?.mediationAdapterClassName
                if (responseInfo != null && className != null && className.contains("PrebidNativeAdapter")) {
                    owner.partnerBidder.sendEvent(AdEvent.APP_EVENT_RECEIVED)
                } else {
                    owner.partnerBidder.sendEvent(AdEvent.LOADED)
                }
                it.setOnPaidEventListener { adValue ->
                    reportAdValue(owner, adValue)
                }
                owner.nativeAd = it
            }
        }

        /**
         * Converts micros to a currency amount: for example, 2500000 micros becomes 2.5. In debug
         * builds a random value from 0 to 999999 micros replaces it, giving 0 to 0.999999.
         */
        fun reportAdValue(owner: AdmobNativeAd, adValue: AdValue) {
            val currencyCode = adValue.currencyCode
            val value = adValue.valueMicros
            var revenue = value.toDouble() / 1000000f
            // Debug builds report a random revenue
            if (LogUtils.isDebug) {
                val min: Long = 0
                val max: Long = 1000000 - 1
                val result = Random.nextLong(max - min + 1) + min
                revenue = result.toDouble() / 1000000F
            }
            LogUtils.d("adValue native: $adValue")
            LogUtils.d("adValue native: $revenue")
            owner.updateReportNet(Metrics.Est_Earning, Earning(revenue, currencyCode))
        }

        /**
         * Loads one ad with the request that carries the Prebid extras; the result code is passed
         * in but not read.
         */
        fun loadWithDemand(
            loader: AdLoader,
            adRequest: AdMobRequest,
            code: ResultCode,
        ) {
            loader.loadAd(adRequest)
        }

        /**
         * Inflates with a null root, so layout_ attributes on the layout's root are not applied,
         * and replaces the container's content with the new view. The view is added before
         * binding, so it stays attached even if binding throws and the exception is only printed.
         */
        fun inflateNativeAdView(
            context: Context,
            container: ViewGroup,
            nativeAd: NativeAd?,
            resource: Int,
        ): NativeAdView {
            val adView =
                LayoutInflater.from(context).inflate(resource, null) as NativeAdView
            container.removeAllViews()
            container.addView(adView)
            try {
                adView.mediaView = adView.findViewById(R.id.ad_media)
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_logo)
                adView.starRatingView = adView.findViewById(R.id.ad_stars)
                nativeAd?.let {
                    populateNativeAdView(adView, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return adView
        }

        /**
         * Null text assets are made INVISIBLE so they keep their space, while a missing icon
         * drawable makes the icon GONE. Views that are not TextView or ImageView are skipped.
         */
        fun populateNativeAdView(nativeAdView: NativeAdView, nativeAd: NativeAd) {
            nativeAdView.visibility = View.VISIBLE
            bindTextView(nativeAdView.callToActionView, nativeAd.callToAction)
            val iconView = nativeAdView.iconView
            val iconDrawable: Drawable? = nativeAd.icon?.drawable
            if (iconView is ImageView) {
                iconView.visibility = if (iconDrawable != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable)
                }
            }
            bindTextView(nativeAdView.priceView, nativeAd.price)
            bindTextView(nativeAdView.storeView, nativeAd.store)
            bindTextView(nativeAdView.bodyView, nativeAd.body)
            bindTextView(nativeAdView.advertiserView, nativeAd.advertiser)
            bindTextView(nativeAdView.headlineView, nativeAd.headline)
            // The ad is assigned after every asset view has been set, so the views bound above are
            // the ones registered with it.
            nativeAdView.nativeAd = nativeAd
        }

        /**
         * A null or non-TextView view is ignored. A null value hides the text but still clears it.
         */
        fun bindTextView(view: View?, value: String?) {
            if (view is TextView) {
                view.visibility = if (value != null) View.VISIBLE else View.INVISIBLE
                view.text = value
            }
        }
    }
}
