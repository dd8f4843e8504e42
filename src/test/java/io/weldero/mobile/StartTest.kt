/*
 * Checks, under Robolectric, how the SDK entry point turns a partner-unit JSON into a concrete ad
 * object, how the device check started by init sets the two LogUtils flags, and how an admin-mode
 * interstitial opens the log screen. Before each test, start() points the device check at a closed
 * local port and waits in initAndSettle until the coroutines started by init have finished. After
 * each test, stop() clears the flags so admin mode from one test does not leak into the next. The
 * config helper builds the minimal JSON each factory call needs, and tests add or remove keys on
 * it.
 */
package io.weldero.mobile

import admob.AdmobBannerFullScreenAd
import admob.AdmobInterstitialAd
import admob.AdmobNativeAd
import admob.AdmobOpenAd
import admob.AdmobRewardedAd
import admob.PrebidAdmobAd
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.TextView
import app.ads.MaxInterstitial
import app.ads.MaxNativeAd
import app.ads.MaxOpenAd
import app.ads.MaxRewardedWrapper
import app.ads.internal.AdConfigHelper
import com.applovin.mediation.MaxAd
import com.sun.net.httpserver.HttpServer
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.testmode.TestModeActivity
import model.AdServerType
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.job
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Nothing listens on loopback port 1, so the check fails quickly without leaving the
        // machine.
        WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:1/check"
        initAndSettle("app-key")
        // isAdShowed is read through the class, not an instance, so its value carries over between
        // tests unless it is reset here.
        BaseInterstitialAd.isAdShowed = false
    }

    @After
    fun stop() {
        LogUtils.isAdminMode = false
        LogUtils.isPubDevice = false
    }

    /**
     * Partner and format pick the class, and adContent "{}" is parsed as JSON; a non-JSON
     * adContent throws, as the next test shows.
     */
    private fun config(partner: String, format: String) = JSONObject().put("partnerId", partner)
        .put("adFormat", format).put("partnerUnitId", "unit").put("adCode", "code").put("adContent", "{}")

    @Test
    fun aJsonConfigBecomesTheRightAdWithItsIds() {
        // A prebid unit routed through applovin_max yields a MaxInterstitial whose unit, code and
        // app key come from adServerPartnerUnits, not from the top-level fields.
        val prebid = WeldeRoAd.createAd(
            config("prebid", "interstitial").put("partnerUnitType", "prebid").put("prebidMethod", "applovin_max")
                .put("adServerPartnerUnits", JSONObject().put("partnerUnitId", "max-unit")
                    .put("partnerUnitIdBidderCode", "max-code").put("appKeyId", "max-key"))
                .put("configId", "start-1").put("refreshTime", 30).put("maxImpressionTime", 60)
                .put("maxImpressionsPerUser", 2).put("maxLoadTime", 4000).put("prebidConfig", """{"title":90}""")
        ) as MaxInterstitial
        // Seconds become milliseconds: refreshTime 30 gives timeDelay 30000 and maxImpressionTime
        // 60 gives timeOut 60000. maxImpressionsPerUser 2 and maxLoadTime 4000 pass through
        // unchanged, as longs.
        assertEquals(listOf("max-unit", "max-code", "max-key", "start-1", 30000L, 60000L, 2L, 4000L),
            with(prebid) { listOf(adUnit, adCode, appKeyId, adConfigId, timeDelay, timeOut, maxShow, maxLoadTime) })
        val pc = prebid.prebidConfig!!
        // The top-level "unit" and "code" move into the prebid config, "applovin_max" maps to
        // AdServerType.MAX, and title 90 is read from the prebidConfig JSON string.
        assertEquals(listOf(AdServerType.MAX, "unit", "code", 90), listOf(pc.prebidMethod, pc.partnerUnitId, pc.partnerUnitIdBidderCode, pc.title))
        assertTrue(prebid.isPrebid())

        val admob = WeldeRoAd.createAd(config("admob", "native").put("configId", "start-2")) as AdmobNativeAd
        // With none of the timing keys present, timeDelay, timeOut and maxShow default to -1 and
        // maxLoadTime defaults to 8000.
        assertEquals(listOf("unit", "code", "start-2", -1L, -1L, -1L, 8000L),
            with(admob) { listOf(adUnit, adCode, adConfigId, timeDelay, timeOut, maxShow, maxLoadTime) })

        // Each JSON is paired with the class createAd must return; for admob, partnerUnitFormat
        // "native" or "banner" changes the class that an interstitial config gets.
        val classes = mapOf(
            config("max", "interstitial") to MaxInterstitial::class, config("max", "rewarded") to MaxRewardedWrapper::class,
            config("max", "open") to MaxOpenAd::class, config("max", "native") to MaxNativeAd::class,
            config("admob", "interstitial") to AdmobInterstitialAd::class, config("admob", "open") to AdmobOpenAd::class,
            config("admob", "rewarded") to AdmobRewardedAd::class, config("admob", "native") to AdmobNativeAd::class,
            config("admob", "interstitial").put("partnerUnitFormat", "native") to PrebidAdmobAd::class,
            config("admob", "interstitial").put("partnerUnitFormat", "banner") to AdmobBannerFullScreenAd::class,
        )
        // Comparing KClass values checks the exact runtime class, so a subclass would not pass.
        classes.forEach { (json, kind) -> assertEquals(kind, WeldeRoAd.createAd(json)!!::class) }
    }

    @Test
    fun badAdContentThrowsAndAMissingOneIsNoContent() {
        // An adContent that is present but not JSON makes createAd throw rather than return null.
        assertThrows(JSONException::class.java) { WeldeRoAd.createAd(config("max", "interstitial").put("adContent", "not json")) }
        val partnerUnit = config("max", "interstitial").apply { remove("adContent") }
        // With adContent absent, buildAdConfig leaves it null and createAd still builds the ad.
        assertEquals(null, AdConfigHelper.buildAdConfig(partnerUnit, WeldeRoAd, false).adContent)
        assertEquals(MaxInterstitial::class, WeldeRoAd.createAd(partnerUnit)!!::class)
    }

    /** Starts the SDK and runs the main looper until the device check that init started has finished. */
    private fun initAndSettle(appKey: String) {
        // init launches its work as children of this job, so a snapshot of the children that
        // already exist lets the loop wait only for the new ones.
        val job = WeldeRoAd.scope.coroutineContext.job
        val earlier = job.children.toSet()
        WeldeRoAd.init(context, appKey)
        // At most 400 rounds of 25 ms, about 10 seconds. Idling runs main-looper callbacks, and
        // the sleep lets background I/O move on. If the time runs out, the loop returns without
        // error and the test's own assertions then fail.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (job.children.none { it !in earlier }) return
            Thread.sleep(25)
        }
    }

    @Test
    fun theDeviceCheckSetsBothFlagsAndClearsThemOnFailure() {
        var query = ""
        // Port 0 lets the system choose a free port. The handler keeps the query string and
        // answers with both flags set to true.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/check") { exchange ->
            query = exchange.requestURI.query
            val body = """{"adminMode":true,"pubDevice":true}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The URL can only be set once the server has started, because the port is known only
            // then.
            WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:${server.address.port}/check"
            initAndSettle("key-17")
            assertTrue(LogUtils.isAdminMode && LogUtils.isPubDevice)
            // The query is passed as the failure message, and the app key must arrive as a query
            // parameter.
            assertTrue(query, query.contains("appKey=key-17"))
        } finally {
            server.stop(0)
        }
        // The server is stopped at this point, so the same URL now refuses connections, and that
        // failed check must reset both flags to false.
        WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:${server.address.port}/check"
        initAndSettle("key-17")
        assertTrue(!LogUtils.isAdminMode && !LogUtils.isPubDevice)
    }

    @Test
    fun adminDevicesSeeTheLogScreenUntilTheAdHides() {
        // Admin mode is set before show, which makes show open TestModeActivity.
        LogUtils.isAdminMode = true
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = WeldeRoAd.createAd(config("max", "interstitial").put("configId", "start-17")) as MaxInterstitial
        val request = AdRequest.Builder(activity).build()
        ad.load(request)
        shadowOf(Looper.getMainLooper()).idle()
        // This listener is the one the MAX ad reports to; calling onAdHidden on it below acts as
        // the ad closing.
        val listener = ad.maxInterstitialAd!!.listener
        ad.show(request)
        shadowOf(Looper.getMainLooper()).idle()

        // nextStartedActivity takes the intent the host activity started. Building
        // TestModeActivity from that intent checks that the intent carries the ad's log text.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(TestModeActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(TestModeActivity::class.java, intent).setup().get()
        assertEquals(ad.toLog(), screen.findViewById<TextView>(R.id.tv_test_mode_log)!!.text.toString())

        // Hiding the ad must finish the log screen; idling runs whatever the hide callback posted.
        listener.onAdHidden(MaxAd("code", "AppLovin", 0.0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }
}
