/*
 * Tests the custom Prebid bid loader against a local HttpServer: which host gets the request, what
 * the loader adds to the OpenRTB body, how the winning bid and the price targeting are chosen, and
 * how video bitrates are worked out. The server parses every request body into received together
 * with its path, and replies with whatever answer holds at that moment, so each test sets answer
 * before it starts a load. start() inits the SDK with the device check aimed at a closed port and
 * points bidRequestUrl at the local /bid path. stop() empties bidRequestUrl, and an empty value
 * makes the loader use the stock Prebid host.
 */
package org.prebid.mobile.custom.core

import android.app.Activity
import android.content.Context
import android.os.Looper
import app.ads.MaxInterstitial
import com.sun.net.httpserver.HttpServer
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.net.ConnectivityManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.prebid.mobile.AdSize
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.api.data.VideoParameters
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.loader.BidLoader
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Imp
import org.prebid.mobile.rendering.models.openrtb.bidRequests.imps.Video
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class CustomBidTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val received = LinkedBlockingQueue<JSONObject>()
    /**
     * Sent as the body of every response; it is read on the server's thread when a request comes
     * in.
     */
    private var answer = ""

    /**
     * id and tagid both hold the bidder name, so assertions can tell the bids apart.
     */
    private fun bid(price: Double, bidder: String) =
        JSONObject().put("id", bidder).put("price", price).put("tagid", bidder).put("adm", "<ad/>")

    /**
     * Puts all the bids in one seat, in the order given.
     */
    private fun seats(vararg bids: JSONObject) = JSONObject()
        .put("seatbid", org.json.JSONArray().put(JSONObject().put("bid", org.json.JSONArray(bids.toList()))))

    @Before
    fun start() {
        server.createContext("/") { exchange ->
            received.add(JSONObject(exchange.requestBody.readBytes().decodeToString()).put("path", exchange.requestURI.path))
            val body = answer.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:1/check"
        WeldeRoAd.init(context, "app-key")
        // Bid requests from the loader now go to this server's /bid path.
        WeldeRoAd.Endpoints.bidRequestUrl = "http://127.0.0.1:${server.address.port}/bid"
    }

    @After
    fun stop() {
        server.stop(0)
        WeldeRoAd.Endpoints.bidRequestUrl = ""
    }

    private fun idleUntil(done: () -> Boolean) {
        // Waits at most 5 seconds of wall-clock time. HTTP runs on other threads while callbacks
        // land on the main looper, so the loop idles the looper between short sleeps. On timeout
        // it returns without error.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun maxPrebidInterstitialAsksTheOwnServerAndLoadsWithTheFirstBidsTargeting() {
        // A saved geo of "VN" and IAB TCF preferences, which the request must carry as
        // device.geo.country, regs.ext.gdpr and user.ext.consent.
        context.getSharedPreferences("weldero_ads", Context.MODE_PRIVATE).edit().putString("TAG_SAVE_GEO", "VN").commit()
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "TC-1").commit()
        // "first" bids 1.236 and "richer" bids 9.0; the load must use the first bid's targeting
        // even though it is lower, with 1.236 rounded to "1.24".
        answer = seats(bid(1.236, "first"), bid(9.0, "richer")).toString()
        val ad = WeldeRoAd.createAd(
            JSONObject().put("partnerId", "max").put("adFormat", "interstitial").put("partnerUnitId", "unit-bid")
                .put("adCode", "prebid-config").put("configId", "custom-bid").put("prebidMethod", "applovin_max")
                .put("partnerUnitType", "prebid").put("adContent", "{}")
                .put("adServerPartnerUnits", JSONObject().put("partnerUnitId", "unit-bid")
                    .put("partnerUnitIdBidderCode", "max-code").put("appKeyId", "key"))
        ) as MaxInterstitial
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var loaded: Map<String, Any?>? = null
        var error: ErrorCode? = null
        ad.loadAndShow(false, AdRequest.Builder(activity).setAdLoaderListener(object : AdLoaderListener {
            override fun onLoaded() {
                // Reads the hb_ keys from the MAX ad's local extra parameters as soon as the load
                // is reported.
                loaded = listOf("hb_pb", "hb_bidder").associateWith { ad.maxInterstitialAd?.getLocalExtraParameter(it) }
            }
            override fun onError(errorCode: ErrorCode) { error = errorCode }
        }).build())
        idleUntil { loaded != null || error != null }

        assertEquals(mapOf("hb_pb" to "1.24", "hb_bidder" to "first"), loaded)
        // After a prebid load the ad reports "prebid" as its partner.
        assertEquals("prebid", ad.getPartnerId())
        val sent = received.single()
        assertEquals("/bid", sent.getString("path"))
        assertEquals("VN", sent.getJSONObject("device").getJSONObject("geo").getString("country"))
        assertEquals(2, sent.getJSONObject("device").getJSONObject("geo").getInt("type"))
        assertEquals(1, sent.getJSONObject("regs").getJSONObject("ext").getInt("gdpr"))
        assertEquals("TC-1", sent.getJSONObject("user").getJSONObject("ext").getString("consent"))
        val video = sent.getJSONArray("imp").getJSONObject(0).getJSONObject("video")
        // The video object gets companion types plus the 240 and 1200 bitrate pair, the same pair
        // the 480 row gives below.
        assertEquals("[1,2]", video.getJSONArray("companiontype").toString())
        assertEquals(1200, video.getInt("maxbitrate"))
        assertEquals(240, video.getInt("minbitrate"))
    }

    /**
     * A height sets a 640 × height video size; with no height the config has no video parameters
     * at all.
     */
    private fun videoConfig(height: Int? = null) = AdUnitConfiguration().apply {
        configId = "cfg"
        adFormats = EnumSet.of(AdUnitFormat.VIDEO)
        if (height != null) videoParameters = VideoParameters().apply { adSize = AdSize(640, height) }
    }

    @Test
    fun withoutTheOwnServerTheStockHostBuildersAndWinningBidApply() {
        // An empty bidRequestUrl sends the request to the stock host at /openrtb2/auction.
        WeldeRoAd.Endpoints.bidRequestUrl = ""
        PrebidMobile.setPrebidServerHost("http://127.0.0.1:${server.address.port}")
        val targeting = JSONObject().put("prebid", JSONObject().put("targeting", JSONObject().put("hb_pb", "x")))
        // Each bid already carries ext.prebid.targeting; on this path the winner is the higher
        // price, "richer" at 3.0 over "first" at 1.0.
        answer = seats(bid(1.0, "first").put("ext", targeting), bid(3.0, "richer").put("ext", targeting)).toString()
        var response: BidResponse? = null
        CustomBidLoader().load(videoConfig(), object : BidLoader.Callback {
            override fun onResponse(r: BidResponse) { response = r }
            override fun onError(message: String) = throw AssertionError(message)
        })
        idleUntil { response != null }

        assertEquals("richer", response!!.winningBid!!.id)
        val sent = received.single()
        assertEquals("/openrtb2/auction", sent.getString("path"))
        // None of the fields added on the own-server path appear: no geo, no regs, no companion
        // types.
        assertFalse(sent.getJSONObject("device").has("geo"))
        assertFalse(sent.has("regs"))
        assertFalse(sent.getJSONArray("imp").getJSONObject(0).getJSONObject("video").has("companiontype"))
    }

    @Test
    fun priceTargetingGoesOnTheFirstBidOnlyWhenThereIsOne() {
        val loader = CustomBidLoader()
        // Three empty shapes: an empty seatbid array, a seat with no bids, and no seatbid at all.
        // Each time addPriceTargeting returns the very same String and there is no winning bid.
        for (empty in listOf("{\"seatbid\":[]}", "{\"seatbid\":[{\"bid\":[]}]}", "{}")) {
            assertSame(empty, BidExt.addPriceTargeting(empty))
            assertNull(CustomBidResponse(loader, empty, videoConfig()).winningBid)
        }
        val saved = Locale.getDefault()
        try {
            // The German locale writes decimals with a comma, yet hb_pb is still "1.24", so the
            // price formatting does not depend on the default locale.
            Locale.setDefault(Locale.GERMANY)
            val json = BidExt.addPriceTargeting(seats(bid(1.236, "a"), bid(5.0, "b")).toString())
            val bid = CustomBidResponse(loader, json, videoConfig()).winningBid!!
            assertEquals(mapOf("hb_pb" to "1.24", "hb_bidder" to "a"), bid.targeting)
            // A bid with no price is given hb_pb "0.00".
            val noPrice = JSONObject(BidExt.addPriceTargeting(seats(JSONObject().put("tagid", "c")).toString()))
            assertEquals("0.00", noPrice.getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid")
                .getJSONObject(0).getJSONObject("ext").getJSONObject("prebid").getJSONObject("targeting").get("hb_pb"))
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun videoBitrateFollowsVideoHeightAndNetworkAndNeedsAContext() {
        // Builds a request with a single video imp and runs only the bitrate builder on it,
        // returning the min and max bitrates.
        fun bitrates(height: Int, context: Context? = this.context): Pair<Int?, Int?> {
            val config = videoConfig(height)
            val input = AdRequestInput()
            val video = Video()
            input.bidRequest.imp.add(Imp().apply { this.video = video })
            VideoBitrateParameterBuilder(context, CustomBidRequester(CustomBidLoader(), config, input, null))
                .appendBuilderParameters(input)
            val sent = input.bidRequest.imp[0].video
            // Without a context the builder leaves the same Video object in place, with no
            // bitrates set.
            if (context == null) assertSame(video, sent)
            return sent.minbitrate to sent.maxbitrate
        }
        assertEquals(null to null, bitrates(720, null))
        // Heights 240, 360 and 480 each map to their own fixed pair.
        assertEquals(150 to 400, bitrates(240))
        assertEquals(160 to 800, bitrates(360))
        assertEquals(240 to 1200, bitrates(480))
        // A slow network caps even a tall video: a quarter of its downstream bandwidth.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // 2000 kbps divided by 4 is 500, which becomes the max for the 1080 video, while the min
        // is 150, as in the 240 row.
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(2000)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        assertEquals(150 to 500, bitrates(1080))
    }
}
