/*
 * Starts the SDK and turns JSON ad configs into ads. init opens the preferences and Prebid and
 * starts a device check in the background. createAd then parses a config and picks an ad class by
 * partner and format; for AdMob interstitials the partner unit format also counts. The ad gets its
 * config id, unit and load limit before it is returned.
 */
package io.weldero.mobile.core.api

import admob.AdmobBannerFullScreenAd
import admob.AdmobInterstitialAd
import admob.AdmobNativeAd
import admob.AdmobOpenAd
import admob.AdmobRewardedAd
import admob.PrebidAdmobAd
import android.content.Context
import app.ads.MaxInterstitial
import app.ads.MaxNativeAd
import app.ads.MaxOpenAd
import app.ads.MaxRewardedWrapper
import app.ads.internal.AdConfigHelper
import app.ads.internal.PrefsHolder
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.interfaces.AppDeActiveListener
import io.weldero.mobile.core.interfaces.IAdModel
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import model.AdConfig
import org.json.JSONObject
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.custom.core.CustomBidLoader

/**
 * The SDK's public start: init once with the app key, then make ads from their JSON configs.
 */
object WeldeRoAd : IAdModel {

    /**
     * Coroutines run on the main dispatcher; with SupervisorJob, one failing child does not cancel
     * the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    object Endpoints {
        /**
         * The SDK's own bid server; while empty, Prebid demand goes to Prebid's host.
         */
        var bidRequestUrl = ""
        var checkDeviceUrl = "https://cdn.adnetwork.example/test-mode/check-device"
    }

    private val appLifeCycleListeners = mutableSetOf<AppDeActiveListener>()

    /**
     * The application context is used so that no Activity is kept alive. Preferences are opened
     * first because they are lateinit and throw if read before init.
     */
    fun init(context: Context, appKey: String) {
        val appContext = context.applicationContext
        PrefsHolder.init(appContext)
        PrebidMobile.initializeSdk(appContext)
        PrebidMobile.setBidLoader(CustomBidLoader())
        // launch returns at once, so init does not wait for the device check.
        scope.launch { AdConfigHelper.checkDevice(appContext, appKey) }
    }

    /**
     * Builds the ad of one config; null when no ad class serves its partner and format.
     * Malformed JSON throws as AdConfigHelper.buildAdConfig does.
     */
    fun createAd(config: JSONObject): BaseAd? =
        createAd(AdConfigHelper.buildAdConfig(config, this, LogUtils.isPubDevice))

    /**
     * The refresh time becomes timeDelay, maxImpressionTime the impression window and
     * maxImpressionsPerUser maxShow. Any partner or format outside these branches returns null
     * before any field is set.
     */
    override fun createAd(config: AdConfig): BaseAd? {
        val id = config.partnerId.partnerName()
        val refresh = config.refreshTime
        val window = config.maxImpressionTime
        val cap = config.maxImpressionsPerUser
        val prebid = config.prebidConfig
        val ad: BaseAd = when (config.partnerId) {
            NetType.MAX -> when (config.adFormat) {
                AdFormat.Interstitial -> MaxInterstitial(id, config.adCode, config.appKeyId, refresh, window, cap, prebid)
                AdFormat.Rewarded -> MaxRewardedWrapper(id, config.adCode, config.appKeyId, refresh, window, cap, prebid)
                AdFormat.App_Open -> MaxOpenAd(id, config.adCode, config.appKeyId, refresh, window, cap)
                AdFormat.Native -> MaxNativeAd(id, config.adCode, config.appKeyId, refresh, window, cap, prebid)
                else -> return null
            }
            NetType.Admob -> when (config.adFormat) {
                // An AdMob interstitial is chosen by unit format: Native gives PrebidAdmobAd,
                // Banner gives AdmobBannerFullScreenAd, and any other format gives
                // AdmobInterstitialAd.
                AdFormat.Interstitial -> when (config.partnerUnitFormat) {
                    AdFormat.Native -> PrebidAdmobAd(id, config.adCode, config.appKeyId, refresh, window, cap, prebid)
                    AdFormat.Banner -> AdmobBannerFullScreenAd(id, config.adCode, config.appKeyId, refresh, window, cap, prebid)
                    else -> AdmobInterstitialAd(id, config.adCode, config.appKeyId, refresh, window, cap, prebid)
                }
                // App-open ads get no Prebid config.
                AdFormat.App_Open -> AdmobOpenAd(id, config.adCode, config.appKeyId, refresh, window, cap)
                AdFormat.Rewarded -> AdmobRewardedAd(id, config.adCode, config.appKeyId, refresh, window, cap, prebid)
                AdFormat.Native -> AdmobNativeAd(id, config.adCode, config.appKeyId, refresh, window, cap, prebid)
                else -> return null
            }
            else -> return null
        }
        // An empty config id is stored as null, so reports carry null and rejectAd falls back to
        // the partner id.
        ad.adConfigId = config.configId.ifEmpty { null }
        ad.adUnit = config.partnerUnitId
        // This replaces BaseAd's default of -1.
        ad.maxLoadTime = config.maxLoadTime
        return ad
    }

    fun unRegisterAppLifeCycle(listener: AppDeActiveListener) {
        appLifeCycleListeners.remove(listener)
    }
}
