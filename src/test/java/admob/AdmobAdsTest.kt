/*
 * Robolectric tests of the AdMob-backed ads: interstitial, app-open, rewarded, native, native or
 * banner shown full screen, and their Prebid paths. Each test builds an ad from a JSON config
 * through WeldeRoAd.createAd, loads it with listeners that append to one shared log, drives the
 * Google ad callbacks by hand, then asserts on the log, on ImpressionReporter reports and on
 * views. Prebid paths talk to a local HttpServer that answers every bid request with the same
 * single bid. The main looper runs posted work only when a test idles it.
 */
package admob

import adtasks.ImpressionReporter
import app.ads.internal.AdConfigHelper
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.sun.net.httpserver.HttpServer
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.base.NativeAdViewBinder
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import java.net.InetSocketAddress
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.PrebidMobile
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric supplies the Android classes, an application for WeldeRoAd.init and the main looper
 * that the tests idle by hand.
 */
@RunWith(RobolectricTestRunner::class)
class AdmobAdsTest {

    /**
     * Every listener callback appends one entry; tests compare whole lists, so both order and
     * count matter.
     */
    private val log = mutableListOf<String>()
    private val loader = object : AdLoaderListener {
        override fun onLoaded() { log += "loaded" }
        override fun onError(errorCode: ErrorCode) { log += "loadError $errorCode" }
    }
    private val shown = object : AdShowedListener {
        override fun onAdShowed() { log += "showed" }
        override fun onAdHide(reward: RewardModel?) { log += "hide $reward" }
        override fun onError(errorCode: ErrorCode) { log += "showError $errorCode" }
    }
    private lateinit var activity: Activity
    private var server: HttpServer? = null
    /**
     * Raised on the server's thread, after each answer has been written.
     */
    private var bidRequests = 0

    @Before
    fun start() {
        // Points the device check at a closed local port, so no test reaches a real server.
        WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:1/check"
        WeldeRoAd.init(RuntimeEnvironment.getApplication(), "app-key")
        // isAdShowed is static; a test that ended mid-show would otherwise block every full-screen
        // show in the next test.
        BaseInterstitialAd.isAdShowed = false
        // earning() reads the newest report, so reports from earlier tests must not linger.
        ImpressionReporter.reports.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() { server?.stop(0) }

    /**
     * Runs the tasks due now on the main looper; delayed ones wait for idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s of real time), idling between tries so that
     * answers posted from the server thread get run. It returns quietly on timeout and leaves the
     * assertion after it to fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(250) { if (done()) return; Thread.sleep(20); idle() }
    }

    /** With timeDelay, the config is handed in as an AdConfig that an app built itself. */
    private fun ad(id: String, format: String = "interstitial", vararg extra: Pair<String, Any>, timeDelay: Long? = null): BaseAd {
        // partnerUnitId and adCode come from id, so "j7" gives unit-j7 and code-j7; the native
        // tests assert headlines built from the adCode, such as "Ad code-j11".
        val json = JSONObject().put("partnerId", "admob").put("adFormat", format).put("partnerUnitId", "unit-$id")
            .put("adCode", "code-$id").put("configId", id).put("adContent", "{}")
        // Extras go in last and overwrite the defaults, as "adCode" to "" does in the empty-unit
        // test.
        extra.forEach { json.put(it.first, it.second) }
        if (timeDelay == null) return WeldeRoAd.createAd(json)!!
        // copy sets refreshTime directly in milliseconds; the Prebid test passes timeDelay = 0 for
        // loads that carry no timeout.
        return WeldeRoAd.createAd(AdConfigHelper.buildAdConfig(json, WeldeRoAd, false).copy(refreshTime = timeDelay))!!
    }

    /** Prebid in front of AdMob: adCode is the Prebid config id, the AdMob unit comes from adServerPartnerUnits. */
    private fun prebidAd(id: String, format: String, vararg extra: Pair<String, Any>, timeDelay: Long? = null) = ad(
        id, format, "prebidMethod" to "admob", "partnerUnitType" to "prebid",
        "adServerPartnerUnits" to JSONObject().put("partnerUnitIdBidderCode", "gma-$id"), *extra, timeDelay = timeDelay
    )

    /**
     * Reads the request, waits delayMs, then answers 200 with one bid priced 1.2 whose targeting
     * has hb_pb "1.20". Port 0 lets the system pick a free port, which is then set as Prebid's
     * server host.
     */
    private fun bidServer(delayMs: Long = 0) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                ex.requestBody.readBytes()
                // Only the server's handler thread sleeps, so the test thread keeps polling while
                // demand is late.
                Thread.sleep(delayMs)
                val body = ("""{"seatbid":[{"bid":[{"id":"b","price":1.2,"ext":{"prebid":""" +
                    """{"targeting":{"hb_pb":"1.20","hb_bidder":"bidder"}}}}]}]}""").toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
                bidRequests++
            }
            start()
        }
        PrebidMobile.setPrebidServerHost("http://127.0.0.1:${server!!.address.port}")
    }

    /**
     * Defaults to the activity; passing the application exercises the non-activity case.
     */
    private fun request(context: Context = activity, next: Boolean = false) = AdRequest.Builder(context)
        .setAdLoaderListener(loader).setAdShowedListener(shown).isAllowLoadNext(next).build()

    /**
     * Takes the newest Est_Earning report; last throws when there is none, which fails the test.
     */
    private fun earning() = ImpressionReporter.reports.last { it.metric == Metrics.Est_Earning }.earning

    /**
     * Builds FullScreenAdActivity from the intent that the ad started on the test activity, then
     * idles so its content is attached.
     */
    private fun startedScreen() = Robolectric.buildActivity(
        FullScreenAdActivity::class.java, shadowOf(activity).nextStartedActivity
    ).setup().get().also { idle() }

    @Test
    fun interstitialLoadsShowsAndReportsClickEarningAndHide() {
        val ad = ad("j7") as AdmobInterstitialAd
        // true shows the ad as soon as it loads, so one idle yields both "loaded" and "showed".
        ad.loadAndShow(true, request())
        idle()
        val gma = ad.interstitialAd!!
        // 250000 micros of USD should become Earning(0.25, "USD"): 250000 / 1000000 = 0.25.
        gma.onPaidEventListener.onPaidEvent(AdValue(0, "USD", 250_000))
        gma.fullScreenContentCallback.onAdClicked()
        // Dismissal reaches onAdHide with null, logged as "hide null".
        gma.fullScreenContentCallback.onAdDismissedFullScreenContent()
        assertEquals(listOf("loaded", "showed", "hide null"), log)
        assertEquals(Earning(0.25, "USD"), earning())
        assertTrue(ImpressionReporter.reports.any { it.metric == Metrics.Click })
    }

    @Test
    fun interstitialPrebidPathLoadsWithTheBidAndALateFetchFailsOnce() {
        bidServer()
        val ad = prebidAd("j7p", "interstitial") as AdmobInterstitialAd
        // false only loads, so the log holds just "loaded".
        ad.loadAndShow(false, request())
        idleUntil { ad.interstitialAd != null }
        assertEquals(listOf("loaded"), log)
        // The bid's targeting travels on the AdMob request under the adapter class, so hb_pb there
        // matches the server's "1.20".
        val extras = ad.interstitialAd!!.request.getNetworkExtrasBundle(
            org.prebid.mobile.admob.CustomPrebidInterstitialAdapter::class.java
        )
        assertEquals("1.20", extras.getString("hb_pb"))
        assertEquals("prebid", ad.getPartnerId())

        server!!.stop(0)
        // The second server answers after 1.5 s, later than the 1 s timeout that refreshTime 1
        // gives the next load.
        bidServer(delayMs = 1500)
        log.clear()
        val late = prebidAd("j7late", "interstitial", "refreshTime" to 1) as AdmobInterstitialAd
        late.loadAndShow(false, request())
        // idleUntil passes real time only; the looper clock stays short of the 1 s timeout here.
        idleUntil { log.isNotEmpty() }
        // The timeout, due after the 1 s delay, finds the load already failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // Exactly one error: the timeout coming due later adds no second report.
        assertEquals(listOf("loadError LOADED_ERROR"), log)
        assertEquals(null, late.interstitialAd)
    }

    @Test
    fun prebidLoadsWithoutTimeoutWaitForDemandAndAnEarlierLoadsTimeoutLeavesANewLoad() {
        bidServer(delayMs = 300)
        // One interstitial for each partner unit format, each with timeDelay 0.
        for (unitFormat in listOf("interstitial", "native", "banner")) {
            prebidAd("zero-$unitFormat", "interstitial", "partnerUnitFormat" to unitFormat, timeDelay = 0)
                .loadAndShow(false, request())
        }
        // The 300 ms demand delay is waited out in real time, and each load still ends in
        // "loaded".
        idleUntil { log.size == 3 }
        assertEquals(listOf("loaded", "loaded", "loaded"), log)

        log.clear()
        val ad = prebidAd("j11p", "interstitial", "partnerUnitFormat" to "native", "refreshTime" to 1) as PrebidAdmobAd
        ad.loadAndShow(false, request())
        idleUntil { log.isNotEmpty() }
        // Destroys the ad with its first load's timeout still pending on the looper.
        ad.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        ad.loadAndShow(false, request())
        // The first load's timeout falls due while the second load's demand is still on its way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        idleUntil { log.size == 2 }
        // Both loads report "loaded"; the stale timeout must not fail the second load.
        assertEquals(listOf("loaded", "loaded"), log)
    }

    @Test
    fun aFailedFullScreenShowIsAShowErrorAndTheNextLoadAsksForANewAd() {
        val interstitial = ad("j7f") as AdmobInterstitialAd
        val open = ad("j8f", "open") as AdmobOpenAd
        interstitial.loadAndShow(false, request())
        open.loadAndShow(false, request())
        idle()
        // Shows the loaded ad; the test then fails the show by hand.
        interstitial.show(request())
        interstitial.interstitialAd!!.fullScreenContentCallback.onAdFailedToShowFullScreenContent(AdError(0, "expired", ""))
        open.show(request())
        open.appOpenAd!!.fullScreenContentCallback.onAdFailedToShowFullScreenContent(AdError(0, "expired", ""))
        // Each failed show reports SHOW_ERROR to the show listener, not to the load listener.
        assertEquals(listOf("loaded", "loaded", "showError SHOW_ERROR", "showError SHOW_ERROR"), log)
        // The failed ad is dropped, so the next load has to fetch a new one.
        assertEquals(null, interstitial.interstitialAd)
        assertEquals(null, open.appOpenAd)
    }

    @Test
    fun openAdShowsHidesAndARefusedShowLoadsTheNext() {
        val ad = ad("j8", "open") as AdmobOpenAd
        ad.loadAndShow(true, request())
        idle()
        ad.appOpenAd!!.fullScreenContentCallback.onAdDismissedFullScreenContent()
        assertEquals(listOf("loaded", "showed", "hide null"), log)
        // With next set, the refused show still ends in SHOW_ERROR, and a new ad is loaded, so
        // appOpenAd is not null afterwards.
        ad.show(request(next = true))
        idle()
        assertEquals("showError SHOW_ERROR", log.last())
        assertNotNull(ad.appOpenAd)
    }

    @Test
    fun rewardedEarnedRewardReachesOnAdHide() {
        val ad = ad("j9", "rewarded") as AdmobRewardedAd
        ad.loadAndShow(true, request())
        idle()
        val gma = ad.rewardedAd!!
        // Passing the ad's own reward item to the earn listener puts it on the hide, logged as
        // label coins and amount 10.
        gma.onUserEarnedRewardListener.onUserEarnedReward(gma.rewardItem)
        gma.fullScreenContentCallback.onAdDismissedFullScreenContent()
        assertEquals(listOf("loaded", "showed", "hide RewardModel(label=coins, amount=10)"), log)
    }

    /**
     * Loads and shows into a new FrameLayout, lets the caller inspect the placeholder before
     * idling, then returns the ad view that replaced it.
     */
    private fun nativeShown(ad: BaseAd, builder: NativeAdRequest.Builder, placeholder: (View) -> Unit = {}): NativeAdView {
        val container = FrameLayout(activity)
        ad.loadAndShow(true, builder.setView(container).setAdLoaderListener(loader).setAdShowedListener(shown).build())
        // Before idling, the container holds the placeholder that was put in synchronously.
        placeholder(container.getChildAt(0))
        idle()
        return container.getChildAt(0) as NativeAdView
    }

    @Test
    fun nativeRendersEachSizeTheCustomBinderAndThePrebidPath() {
        for (size in listOf(NativeAdRequest.Type.Small, NativeAdRequest.Type.Medium, NativeAdRequest.Type.Big, NativeAdRequest.Type.Full)) {
            // Built-in sizes show a LinearLayout placeholder first.
            val view = nativeShown(ad("j10-$size", "native"), NativeAdRequest.Builder(activity).setSizeType(size)) {
                assertTrue(it is LinearLayout)
            }
            assertEquals("Ad code-j10-$size", (view.headlineView as TextView).text)
            assertEquals("Install", (view.callToActionView as TextView).text)
            assertEquals(View.VISIBLE, view.iconView.visibility)
            assertNotNull(view.nativeAd)
        }
        val loading = View(activity)
        // The binder reuses a built-in layout's ids, with a custom loading view as its
        // placeholder.
        val binder = NativeAdViewBinder(R.layout.weldero_applovin_native_small, R.id.ad_headline, R.id.ad_body,
            R.id.ad_advertiser, R.id.ad_logo, R.id.ad_media, R.id.ad_call_to_action).apply { loadingView = loading }
        val custom = nativeShown(ad("j10-custom", "native"),
            NativeAdRequest.Builder(activity).setSizeType(NativeAdRequest.Type.Custom).setNativeAdViewBinder(binder)) {
            assertTrue(it === loading)
        }
        assertEquals("Advertiser", (custom.advertiserView as TextView).text)
        assertEquals("Body", (custom.bodyView as TextView).text)
        assertNotNull(custom.mediaView)

        // Missing text keeps its space, a missing icon takes none.
        val sparse = object : NativeAd("x", null) {
            override fun getBody(): String? = null
            override fun getIcon(): NativeAd.Image? = null
        }
        // Called directly, so visibility rules are checked without any load.
        val view = AdmobNativeAd.inflateNativeAdView(activity, FrameLayout(activity), sparse, R.layout.weldero_admob_native_small)
        assertEquals(View.INVISIBLE, view.bodyView.visibility)
        assertEquals(View.GONE, view.iconView.visibility)

        bidServer()
        // On the Prebid path the headline carries the AdMob unit from partnerUnitIdBidderCode,
        // gma-j10p, not the adCode.
        val prebid = prebidAd("j10p", "native")
        val container = FrameLayout(activity)
        prebid.loadAndShow(true, NativeAdRequest.Builder(activity).setSizeType(NativeAdRequest.Type.Medium)
            .setView(container).setAdLoaderListener(loader).build())
        idleUntil { container.getChildAt(0) is NativeAdView }
        assertEquals("Ad gma-j10p", ((container.getChildAt(0) as NativeAdView).headlineView as TextView).text)
        assertEquals("prebid", prebid.getPartnerId())
    }

    @Test
    fun nativeInterstitialShowsFullScreenAndCloses() {
        val ad = ad("j11", "interstitial", "partnerUnitFormat" to "native") as PrebidAdmobAd
        ad.loadAndShow(true, request())
        idle()
        // The ad starts FullScreenAdActivity, and its layoutAds frame holds the native view.
        val screen = startedScreen()
        val adView = screen.findViewById<FrameLayout>(R.id.layoutAds)!!.getChildAt(0) as NativeAdView
        assertEquals("Ad code-j11", (adView.headlineView as TextView).text)
        // Advances the looper clock so that delayed tasks posted by the screen run before the
        // close click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        screen.findViewById<View>(R.id.ivClose)!!.performClick()
        assertEquals(listOf("loaded", "showed", "hide null"), log)
        // Closing the screen also releases the native ad.
        assertEquals(null, ad.nativeAd)
    }

    @Test
    fun bannerFullScreenShowsTheAdViewAndLoadsThroughPrebid() {
        val ad = ad("j12", "interstitial", "partnerUnitFormat" to "banner") as AdmobBannerFullScreenAd
        ad.loadAndShow(true, request())
        idle()
        val screen = startedScreen()
        // The ad's own adView object is moved into the full-screen frame.
        assertTrue(screen.findViewById<FrameLayout>(R.id.layoutAds)!!.getChildAt(0) === ad.adView)
        // No hide is expected, because this test never closes the screen.
        assertEquals(listOf("loaded", "showed"), log)

        bidServer()
        log.clear()
        val prebid = prebidAd("j12p", "interstitial", "partnerUnitFormat" to "banner") as AdmobBannerFullScreenAd
        prebid.loadAndShow(false, request())
        idleUntil { log.isNotEmpty() }
        assertEquals(listOf("loaded"), log)
        // One load makes exactly one bid request.
        assertEquals(1, bidRequests)
    }

    @Test
    fun errorsForEmptyUnitFrequencyCapAndNonActivityContext() {
        // An empty adCode fails the load for interstitial and open alike.
        ad("empty", "interstitial", "adCode" to "").loadAndShow(true, request())
        ad("empty-open", "open", "adCode" to "").loadAndShow(true, request())
        idle()
        assertEquals(listOf("loadError LOADED_ERROR", "loadError LOADED_ERROR"), log)

        log.clear()
        // maxImpressionsPerUser 1: after one show and hide, the next loadAndShow is refused before
        // it loads.
        val capped = ad("cap", "interstitial", "maxImpressionsPerUser" to 1, "maxImpressionTime" to 60) as AdmobInterstitialAd
        capped.loadAndShow(true, request())
        idle()
        capped.interstitialAd!!.fullScreenContentCallback.onAdDismissedFullScreenContent()
        capped.loadAndShow(true, request())
        idle()
        assertEquals(listOf("loaded", "showed", "hide null", "loadError REJECT_BY_FREQUENCY"), log)

        log.clear()
        val app = RuntimeEnvironment.getApplication()
        // With the application as context, each of the three ads loads, but its show then fails
        // with SHOW_ERROR.
        ad("app-int").loadAndShow(true, request(app))
        ad("app-open", "open").loadAndShow(true, request(app))
        ad("app-rew", "rewarded").loadAndShow(true, request(app))
        idle()
        // List(3) repeats the pair, giving six entries in order.
        assertEquals(List(3) { listOf("loaded", "showError SHOW_ERROR") }.flatten(), log)
    }
}
