/*
 * Shows AppLovin MAX native ads inside a container supplied by the caller. loadAndShow first
 * checks checkIndexShow. It then either reports an ad already held, through updateWhenAdReady, or
 * initializes the MAX SDK with a MaxNativeInitCallback that receives this object. show later turns
 * loadedAd into a MaxNativeAdView built from a bundled or caller-defined layout, renders it
 * through loader, swaps it into request.view and reports the show. loader and loadedAd are the
 * state shared by these steps, and destroy clears both together.
 */
package app.ads

import android.content.Context
import android.content.res.ColorStateList
import android.widget.Button
import android.widget.TextView
import app.ads.internal.AdConfigHelper
import app.ads.internal.SdkInitializer
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import app.ads.prebid.PrebidBidder
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseNativeAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import model.AdServerType

/**
 * prebidConfig may be null, in which case isPrebid returns false.
 */
internal class MaxNativeAd(
    id: String,
    adCode: String,
    appKeyId: String,
    refresh: Long,
    sessionDuration: Long,
    sessionImpression: Long,
    val prebidConfig: PrebidConfig?
) : BaseNativeAd(id, adCode, appKeyId, refresh, sessionDuration, sessionImpression) {

    /**
     * Built at construction from the same id and prebidConfig; getPartnerId reads its partnerId.
     */
    val bidder = PrebidBidder(id, prebidConfig)
    /**
     * Draws loadedAd into the chosen template in show; destroy releases and nulls it.
     */
    var loader: MaxNativeAdLoader? = null
    /**
     * Non-null means an ad is held. isReady reads exactly this, so nulling it makes both isReady
     * and isAllowShow false.
     */
    var loadedAd: MaxAd? = null

    override fun getCurrentClassFullName(): String = AdConfigHelper.md5Hex("MAXNative")

    /**
     * All three must hold: an ad is held, the base isLoaded flag is set, and the base class rules
     * allow the show.
     */
    override fun isAllowShow(): Boolean = isReady() && isLoaded && super.isAllowShow()

    override fun isReady(): Boolean {
            return loadedAd != null
        }

    override fun loadAndShow(autoLoad: Boolean, request: AdRequest) {
        // When checkIndexShow is false, nothing is loaded and updateWhenAdRejectFrequency reports
        // the rejection.
        val canLoad = checkIndexShow()

        if (canLoad) {
            val context = request.context
            val adView = request.view

            // A held ad is reported at once without touching the SDK. Otherwise the SDK is
            // initialized first, and the callback carries the context, view, request and autoLoad
            // for the load that follows.
            if (isReady()) {
                updateWhenAdReady(autoLoad, request, false)
            } else {
                SdkInitializer.initialize(
                    context,
                    NetType.MAX,
                    appKeyId,
                    MaxNativeInitCallback(
                        this,
                        context,
                        adView,
                        request,
                        autoLoad
                    )
                )
            }
        } else {
            updateWhenAdRejectFrequency(request)
        }
    }

    override fun show(request: AdRequest) {
        // The listener is stored on the object, so the error paths below and later callbacks
        // report to the caller of the most recent show.
        adShowedListener = request.adShowedListener
        val adView = request.view
        val context = request.context

        // The ad must both pass isAllowShow and still be held, since destroy can clear loadedAd
        // between the two.
        if (isAllowShow() && isReady()) {
            if (adView != null) {
                loadedAd?.also { ad ->

                    val viewType = AdConfigHelper.getNativeSizeType(request)
                    // Picks the template by size type. Medium, Big, Full and Small each map to a
                    // bundled layout, Custom uses the binder from the request, and any other type
                    // falls back to the small layout.
                    val maxAdView = when (viewType) {
                        NativeAdRequest.Type.Medium -> {
                            createNativeView(context, R.layout.weldero_applovin_native_medium)
                        }
                        NativeAdRequest.Type.Big -> {
                            createNativeView(context, R.layout.weldero_applovin_native_big)
                        }
                        NativeAdRequest.Type.Full -> {
                            createNativeView(context, R.layout.weldero_applovin_native_full)
                        }
                        NativeAdRequest.Type.Small -> {
                            createNativeView(context, R.layout.weldero_applovin_native_small)
                        }
                        NativeAdRequest.Type.Custom -> {
                            // Only a NativeAdRequest can carry a binder. A plain AdRequest, or one
                            // without a binder, gets the small template, so the Custom case always
                            // produces a view.
                            val viewBinder = (request as? NativeAdRequest)?.nativeAdViewBinder
                            if (viewBinder != null) {
                                val maxNativeAdViewBinder =
                                    MaxNativeAdViewBinder.Builder(viewBinder.layoutId)
                                        .setTitleTextViewId(viewBinder.titleTextViewId)
                                        .setBodyTextViewId(viewBinder.bodyTextViewId)
                                        .setAdvertiserTextViewId(viewBinder.advertiserTextViewId)
                                        .setIconImageViewId(viewBinder.iconImageViewId)
                                        .setMediaContentViewGroupId(viewBinder.mediaContentViewGroupId)
                                        .setCallToActionButtonId(viewBinder.callToActionButtonId)
                                        .build()
                                MaxNativeAdView(maxNativeAdViewBinder, context)
                            } else {
                                createNativeView(context, R.layout.weldero_applovin_native_small)
                            }
                        }
                        else -> {
                            createNativeView(context, R.layout.weldero_applovin_native_small)
                        }
                    }

                    // Styling applies only to bundled templates, whose ids are known, and -1 means
                    // no override. For example, a CTA color of -1 keeps the template's own tint,
                    // while any other value tints both the call-to-action button and the tv_ads
                    // label.
                    if (AdConfigHelper.getNativeSizeType(request) != NativeAdRequest.Type.Custom) {
                        if (AdConfigHelper.getColorCta(request) != -1) {
                            maxAdView.findViewById<Button>(R.id.ad_call_to_action)
                                ?.backgroundTintList =
                                ColorStateList.valueOf(AdConfigHelper.getColorCta(request))
                            maxAdView.findViewById<TextView>(R.id.tv_ads)
                                ?.backgroundTintList =
                                ColorStateList.valueOf(AdConfigHelper.getColorCta(request))
                        }
                        if (AdConfigHelper.getBackgroundRes(request) != -1) {
                            maxAdView.setBackgroundResource(AdConfigHelper.getBackgroundRes(request))
                        }
                    }


                    // Rendering happens before the view is attached. If loader is null, the
                    // empty template is still added.
                    loader?.render(maxAdView, ad)

                    // Existing children are removed first, so repeated shows never leave two ad
                    // views in the container.
                    adView.removeAllViews()
                    adView.addView(maxAdView)
                    addDebugView(request.context, adView)
                    updateWhenAdShowed(request)
                    lastShowTime = System.currentTimeMillis()

                    // When the request allows it, a new load starts at once with an
                    // impression-flagged request built from the same context, and the cache
                    // listener is told with true. Otherwise it is notified without that flag.
                    if (request.isAllowLoadNext) {
                        load(
                            AdRequest(
                                AdRequest.Builder(
                                    context
                                ).isImpression(true)
                            )
                        )
                        cacheListener?.onCacheChange(null, true)
                    } else {
                        cacheListener?.onCacheChange(null)
                    }
                } ?: run {
                    // Reached when loadedAd is null here even though isReady passed just before.
                    callWhenError(adShowedListener, ErrorCode.LOADED_ERROR)
                }
            } else {
                // A ready ad with no container is reported directly on adShowedListener rather
                // than through callWhenError.
                adShowedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            }
        } else {
            // Clears whatever the container held, so a refused show leaves it empty.
            adView?.removeAllViews()

            // If the frequency check would still pass, the refusal came from another condition and
            // is reported as SHOW_ERROR; otherwise it is REJECT_BY_FREQUENCY.
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) {
                    ErrorCode.SHOW_ERROR
                } else {
                    ErrorCode.REJECT_BY_FREQUENCY
                }
            )
        }

        // Runs after every outcome above, success or error, whenever a container was given; a null
        // view skips it.
        if (adView != null) {
            reloadAd(adView, request)
        }
    }

    override fun getPartnerId(): String {
        return bidder.partnerId
    }

    /**
     * True only when prebidConfig exists and its prebidMethod equals AdServerType.MAX.
     */
    override fun isPrebid(): Boolean {
            val prebidMethod = prebidConfig?.prebidMethod
            return prebidMethod == AdServerType.MAX
        }

    /**
     * The base cleanup runs first. Then the MAX loader is destroyed and both fields are nulled, so
     * any later show fails isReady.
     */
    override fun destroy() {
        super.destroy()
        loader?.destroy()
        loader = null
        loadedAd = null
    }

    companion object {
        /**
         * Bundled layouts share one set of six view ids (ad_headline, ad_body, ad_advertiser,
         * ad_logo, ad_media, ad_call_to_action), which the MAX renderer fills. The Custom path
         * takes its ids from the request instead.
         */
        internal fun createNativeView(context: Context, layoutRes: Int): MaxNativeAdView {
            val builder: MaxNativeAdViewBinder.Builder = MaxNativeAdViewBinder.Builder(layoutRes)
                .setTitleTextViewId(R.id.ad_headline)
                .setBodyTextViewId(R.id.ad_body)
                .setAdvertiserTextViewId(R.id.ad_advertiser)
                .setIconImageViewId(R.id.ad_logo)
                .setMediaContentViewGroupId(R.id.ad_media)
                .setCallToActionButtonId(R.id.ad_call_to_action)
            val binder: MaxNativeAdViewBinder = builder.build()
            return MaxNativeAdView(binder, context)
        }
    }

}
