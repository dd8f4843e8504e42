/*
 * Drives the MAX-backed ad types (interstitial, rewarded, app open and native) through load, show,
 * hide and reporting under Robolectric. Some tests put a local HTTP server in front of Prebid, and
 * that server answers every request with the same single bid. Each test builds a JSON config with
 * config(), may turn it into a Prebid setup with prebid(), and passes it to WeldeRoAd.createAd. A
 * Rec records the callbacks as plain strings, so a whole sequence can be compared in one assert.
 * The tests reach the MAX objects through the wrapper's fields and call their listeners directly
 * to play out revenue, clicks, rewards and hiding. start() resets the SDK and the shared showing
 * flag before each test, and stop() shuts down any bid server.
 */
package app.ads

import adtasks.ImpressionReporter
import app.ads.internal.AdConfigHelper
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.sun.net.httpserver.HttpServer
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.base.NativeAdViewBinder
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.PrebidMobile
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MaxAdsTest {

    /**
     * Implements both listener interfaces so one object sees the whole load-to-hide sequence.
     * Errors appear as the ErrorCode's string form, and hides appear as "hide:" plus the reward,
     * or null. onLoad runs after "loaded" is recorded, which lets a test capture the MAX object at
     * that moment.
     */
    private class Rec(val onLoad: () -> Unit = {}) : AdLoaderListener, AdShowedListener {
        val events = mutableListOf<String>()
        override fun onLoaded() { events += "loaded"; onLoad() }
        override fun onError(errorCode: ErrorCode) { events += "$errorCode" }
        override fun onAdShowed() { events += "showed" }
        override fun onAdHide(reward: RewardModel?) { events += "hide:$reward" }
    }

    private lateinit var activity: Activity
    /**
     * Null unless a test calls bidServer, so stop() only stops a server that was actually started.
     */
    private var server: HttpServer? = null
    /**
     * Request bodies the bid server received. It is a copy-on-write list because the server's
     * handler thread appends to it while the test thread reads it.
     */
    private val bodies = CopyOnWriteArrayList<String>()

    @Before
    fun start() {
        // Set before init, so init already uses the local device-check address.
        WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:1/check"
        WeldeRoAd.init(app(), "app-key")
        // This showing flag is static and shared by all interstitial-style ads. It is reset so
        // that a show left open by an earlier test cannot affect this one.
        BaseInterstitialAd.isAdShowed = false
        // setup() takes the activity through create, start and resume, so shows have a visible
        // activity to use.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() { server?.stop(0) }

    private fun app() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task now due on the paused main looper. Callbacks posted there only arrive after
     * this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 5 seconds of wall time, idling the main looper every 10 ms, for work that
     * finishes on the bid server's thread. On timeout it returns quietly and leaves the next
     * assert to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
    }

    /**
     * Binds to a free loopback port (port 0) and records each request body. After delayMs it
     * answers with one bid at price 1.0, whose targeting carries hb_pb "1.00" and hb_bidder
     * "demo".
     */
    private fun bidServer(delayMs: Long = 0) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                bodies += ex.requestBody.readBytes().decodeToString()
                // The delay runs on the server thread, so only this response is held back. This is
                // how the slow tests make demand arrive late.
                Thread.sleep(delayMs)
                val bid = """{"seatbid":[{"bid":[{"id":"b1","price":1.0,"ext":{"prebid":
                    {"targeting":{"hb_pb":"1.00","hb_bidder":"demo"}}}}]}]}""".toByteArray()
                ex.sendResponseHeaders(200, bid.size.toLong())
                ex.responseBody.use { it.write(bid) }
            }
            // Inside apply this resolves to HttpServer.start, not the test's own start().
            start()
        }
        // The port is only known after binding, so Prebid's host is built from the server's
        // address.
        PrebidMobile.setPrebidServerHost("http://127.0.0.1:${server!!.address.port}")
    }

    /**
     * For example, config("interstitial", "j3") gives partnerUnitId "unit-j3", adCode "max-j3" and
     * configId "j3". configId is the value reports() filters on.
     */
    private fun config(format: String, id: String, adCode: String = "max-$id") = JSONObject()
        .put("partnerId", "max").put("adFormat", format).put("partnerUnitId", "unit-$id")
        .put("adCode", adCode).put("configId", id).put("adContent", "{}")

    /** MAX in front of Prebid: adCode becomes the bidder code, the MAX unit comes from adServerPartnerUnits. */
    private fun JSONObject.prebid(maxCode: String) = put("partnerUnitType", "prebid")
        .put("prebidMethod", "applovin_max").put("adCode", "bidder-$maxCode")
        .put("adServerPartnerUnits", JSONObject().put("partnerUnitId", "unit-$maxCode")
            .put("partnerUnitIdBidderCode", maxCode))

    /**
     * One Rec serves as both loader and showed listener, so load and show events interleave in one
     * list.
     */
    private fun request(rec: Rec) =
        AdRequest.Builder(activity).setAdLoaderListener(rec).setAdShowedListener(rec).build()

    /**
     * ImpressionReporter.reports collects across tests, so filtering by configId keeps each test
     * to its own reports. For this to work, every test uses a distinct id.
     */
    private fun reports(id: String, metric: Metrics) =
        ImpressionReporter.reports.filter { it.configId == id && it.metric == metric }

    @Test
    fun interstitialLoadsShowsHidesAndReportsClickAndRevenue() {
        val ad = WeldeRoAd.createAd(config("interstitial", "j3")) as MaxInterstitial
        lateinit var max: MaxInterstitialAd
        // Captures the MAX interstitial when "loaded" fires, so its listeners can be driven below.
        val rec = Rec { max = ad.maxInterstitialAd!! }
        // true shows straight after loading, so a single idle yields both "loaded" and "showed".
        ad.loadAndShow(true, request(rec))
        idle()
        assertEquals(listOf("loaded", "showed"), rec.events)
        assertTrue(BaseInterstitialAd.isAdShowed)
        val shown = MaxAd("max-j3", "AppLovin", 0.25)
        // Calling the MAX listeners directly plays out the network's side. Revenue of 0.25 must
        // become exactly one Est_Earning report of 0.25 USD, and the click must become one Click
        // report.
        max.revenueListener.onAdRevenuePaid(shown)
        max.listener.onAdClicked(shown)
        // Hiding gives hide:null because an interstitial carries no reward, and it clears the
        // shared showing flag.
        max.listener.onAdHidden(shown)
        assertEquals(listOf("loaded", "showed", "hide:null"), rec.events)
        assertFalse(BaseInterstitialAd.isAdShowed)
        assertEquals(Earning(0.25, "USD"), reports("j3", Metrics.Est_Earning).single().earning)
        assertEquals(1, reports("j3", Metrics.Click).size)
    }

    @Test
    fun interstitialPrebidFetchesDemandThenLoadsAndASlowFetchFailsOnce() {
        bidServer()
        // prebid() makes the bidder code "bidder-max-j3p" and the MAX unit "unit-max-j3p". The
        // body sent to the bid server must contain that bidder code.
        val ad = WeldeRoAd.createAd(config("interstitial", "j3p").prebid("max-j3p")) as MaxInterstitial
        val rec = Rec()
        // false loads without showing, so only "loaded" is expected.
        ad.loadAndShow(false, request(rec))
        // Polling is needed because the bid arrives on the server thread, not through a single
        // looper idle.
        waitFor { rec.events.isNotEmpty() }
        assertEquals(listOf("loaded"), rec.events)
        // The winning bid's hb_pb targeting value ends up as a local extra parameter on the MAX
        // interstitial.
        assertEquals("1.00", ad.maxInterstitialAd!!.getLocalExtraParameter("hb_pb"))
        assertTrue(bodies.single().contains("bidder-max-j3p"))
        // partnerId reads "prebid" for this setup, even though the config says "max".
        assertEquals("prebid", ad.partnerId)

        server!!.stop(0)
        // The replacement server answers after 1.5 s, which is longer than the refreshTime of 1
        // given to the next ad. The test expects that load to fail.
        bidServer(delayMs = 1500)
        val slow = WeldeRoAd.createAd(config("interstitial", "j3s").prebid("max-j3s")
            .put("refreshTime", 1)) as MaxInterstitial
        val slowRec = Rec()
        slow.loadAndShow(false, request(slowRec))
        waitFor { slowRec.events.isNotEmpty() }
        // Two more seconds of looper time let the late bid arrive and any timer fire. events must
        // still hold a single LOADED_ERROR, so the late answer does not report a second outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("LOADED_ERROR"), slowRec.events)
    }

    @Test
    fun prebidLoadsWithoutTimeoutWaitForDemand() {
        // Every answer comes 300 ms late, yet with refreshTime 0 both formats are expected to wait
        // for it and load.
        bidServer(delayMs = 300)
        val recs = listOf("interstitial", "rewarded").map { format ->
            val json = config(format, "zero-$format").prebid("max-zero-$format")
            Rec().also {
                // Building through buildAdConfig lets refreshTime be set to 0 on the config object
                // itself before createAd.
                WeldeRoAd.createAd(AdConfigHelper.buildAdConfig(json, WeldeRoAd, false).copy(refreshTime = 0))!!
                    .loadAndShow(false, request(it))
            }
        }
        waitFor { recs.all { it.events.isNotEmpty() } }
        assertEquals(listOf(listOf("loaded"), listOf("loaded")), recs.map { it.events })
    }

    @Test
    fun rewardedPrebidReachesOnAdHideWithTheReward() {
        bidServer()
        val ad = WeldeRoAd.createAd(config("rewarded", "j4").prebid("max-j4")) as MaxRewardedWrapper
        lateinit var max: MaxRewardedAd
        val rec = Rec { max = ad.maxRewardedAd!! }
        ad.loadAndShow(true, request(rec))
        waitFor { "showed" in rec.events }
        // The rewarded ad also receives the bid's hb_pb as a local extra parameter.
        assertEquals("1.00", max.getLocalExtraParameter("hb_pb"))
        val shown = max.loadedAd
        (max.listener as MaxRewardedAdListener).onUserRewarded(shown, MaxReward("coins", 5))
        max.listener.onAdHidden(shown)
        assertEquals(listOf("loaded", "showed", "hide:${RewardModel("coins", 5)}"), rec.events)
        assertFalse(BaseInterstitialAd.isAdShowed)
    }

    @Test
    fun appOpenShowsWithAnActivityAndNotWithTheApplication() {
        // A request built on an activity gives the usual loaded, showed and hide:null sequence for
        // an app-open ad.
        val ad = WeldeRoAd.createAd(config("open", "j5")) as MaxOpenAd
        val rec = Rec()
        ad.loadAndShow(true, request(rec))
        idle()
        ad.appOpenAd!!.listener.onAdHidden(ad.appOpenAd!!.loadedAd)
        assertEquals(listOf("loaded", "showed", "hide:null"), rec.events)

        val other = WeldeRoAd.createAd(config("open", "j5app")) as MaxOpenAd
        val appRec = Rec()
        // A request built on the Application still loads, but the separate show() call must end in
        // SHOW_ERROR.
        val appRequest = AdRequest.Builder(app())
            .setAdLoaderListener(appRec).setAdShowedListener(appRec).build()
        other.loadAndShow(false, appRequest)
        idle()
        other.show(appRequest)
        idle()
        assertEquals(listOf("loaded", "SHOW_ERROR"), appRec.events)
    }

    @Test
    fun nativeRendersEachSizeIntoTheContainerAfterAPlaceholder() {
        // The AppLovin SDK is initialised first, and idle() lets that finish before any native
        // load.
        AppLovinSdk.getInstance(activity).initializeSdk(null)
        idle()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // The CTA tint that both the placeholder and the final ad view must carry.
        val cta = 0xFF112233.toInt()
        // Used only when i == 4. It points at the library's big native layout and its view ids.
        val custom = NativeAdViewBinder(R.layout.weldero_applovin_native_big, R.id.ad_headline,
            R.id.ad_body, R.id.ad_advertiser, R.id.ad_logo, R.id.ad_media, R.id.ad_call_to_action)
        // Expected height of the ad view's first child, indexed by i. types is every Type value
        // followed by Custom once more, so Custom is tried a second time.
        val heights = listOf(80, 150, 300, FrameLayout.LayoutParams.MATCH_PARENT, 300, 80)
        val types = NativeAdRequest.Type.values().toList() + NativeAdRequest.Type.Custom
        // Kept after the loop so the last ad's refresh can be checked.
        lateinit var ad: MaxNativeAd
        types.forEachIndexed { i, type ->
            ad = WeldeRoAd.createAd(config("native", "j6-$i").put("refreshTime", 30)) as MaxNativeAd
            val rec = Rec()
            val request = NativeAdRequest.Builder(activity).setSizeType(type)
                .setNativeAdViewBinder(if (i == 4) custom else null).setColorCTA(cta)
                .setBackgroundResource(android.R.color.holo_red_dark)
                .setAdLoaderListener(rec).setAdShowedListener(rec).setView(container).build()
            ad.loadAndShow(true, request)
            // Before the looper runs, the container already holds a placeholder that is not a
            // MaxNativeAdView but already has the CTA tint. Custom is not checked at this point.
            if (type != NativeAdRequest.Type.Custom) {
                val placeholder = container.getChildAt(0)
                assertFalse(placeholder is MaxNativeAdView)
                assertEquals(cta, placeholder.findViewById<TextView>(R.id.ad_call_to_action)!!.backgroundTintList!!.defaultColor)
            }
            // Idling replaces the placeholder, so the container ends with exactly one child, the
            // MAX view.
            idle()
            val view = container.getChildAt(0) as MaxNativeAdView
            assertEquals("$type", 1, container.childCount)
            assertEquals("$type", heights[i], view.getChildAt(0).layoutParams.height)
            // The title contains the ad's own adCode, which ties each rendered ad to its config.
            assertEquals("Ad max-j6-$i", view.titleTextView!!.text.toString())
            assertEquals("Body", view.findViewById<TextView>(R.id.ad_body)!!.text.toString())
            assertEquals("Advertiser", view.findViewById<TextView>(R.id.ad_advertiser)!!.text.toString())
            assertEquals("$type", listOf("loaded", "showed"), rec.events)
            // The request's tint and background are checked only for built-in types, not for a
            // Custom layout.
            if (type != NativeAdRequest.Type.Custom) {
                assertEquals(cta, view.callToActionButton!!.backgroundTintList!!.defaultColor)
                assertEquals(activity.getColor(android.R.color.holo_red_dark), (view.background as ColorDrawable).color)
            }
        }
        // Idling past the 30-second refreshTime must swap the last ad's loader for a new object.
        val loader = ad.loader
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertNotSame(loader, ad.loader)

        // bodies belongs to this test instance and was empty, so single() below shows that the
        // native Prebid ad sent exactly one request.
        bidServer()
        // prebidConfig asks for a title asset, and that key must appear in the request body.
        val prebid = WeldeRoAd.createAd(config("native", "j6p").prebid("max-j6p")
            .put("prebidConfig", """{"title":90}""")) as MaxNativeAd
        prebid.loadAndShow(true, NativeAdRequest.Builder(activity).setView(container).build())
        waitFor { container.getChildAt(0) is MaxNativeAdView }
        assertTrue(bodies.single().contains("title"))
        assertEquals("prebid", prebid.partnerId)
    }

    @Test
    fun emptyUnitCapAndUnloadedShowGiveTheirErrors() {
        val empty = Rec()
        // An empty adCode fails loading with LOADED_ERROR, and nothing is shown.
        WeldeRoAd.createAd(config("interstitial", "e-empty", adCode = ""))!!.loadAndShow(true, request(empty))
        idle()
        assertEquals(listOf("LOADED_ERROR"), empty.events)

        // A cap of 1 impression per 60 s: after one show and hide, the next show() is refused with
        // REJECT_BY_FREQUENCY.
        val open = WeldeRoAd.createAd(config("open", "e-open-cap").put("maxImpressionsPerUser", 1)
            .put("maxImpressionTime", 60)) as MaxOpenAd
        val openRec = Rec()
        open.loadAndShow(true, request(openRec))
        idle()
        open.appOpenAd!!.listener.onAdHidden(open.appOpenAd!!.loadedAd)
        open.show(request(openRec))
        assertEquals(listOf("loaded", "showed", "hide:null", "REJECT_BY_FREQUENCY"), openRec.events)

        // For the interstitial, the cap refuses both a plain show() and a new loadAndShow. Each
        // refusal gives its own REJECT_BY_FREQUENCY.
        val capped = WeldeRoAd.createAd(config("interstitial", "e-cap").put("maxImpressionsPerUser", 1)
            .put("maxImpressionTime", 60)) as MaxInterstitial
        val rec = Rec()
        capped.loadAndShow(true, request(rec))
        idle()
        capped.show(request(rec))
        capped.loadAndShow(true, request(rec))
        assertEquals(listOf("loaded", "showed", "REJECT_BY_FREQUENCY", "REJECT_BY_FREQUENCY"), rec.events)

        val unloaded = Rec()
        // Calling show() on an ad that was never loaded gives SHOW_ERROR.
        WeldeRoAd.createAd(config("interstitial", "e-show"))!!.show(request(unloaded))
        assertEquals(listOf("SHOW_ERROR"), unloaded.events)
    }
}
