/*
 * Tests the timing side of ads: refreshing shown views and cached loads, load time limits, and the
 * exact reports the SDK records. Every ad comes from ad() with a minimal JSON config and shares
 * one listener that writes event names into events. Time moves with the paused main looper through
 * pass(), so refresh timers fire on demand. RefreshTimeProvider is also called directly, to show
 * that refresh work is tied to a view and that a later entry for the same view replaces the
 * earlier one.
 */
package io.weldero.mobile

import adtasks.ImpressionReporter
import adtasks.ImpressionReporter.Report
import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.ads.MaxInterstitial
import app.ads.internal.RefreshEntry
import com.google.android.gms.ads.nativead.NativeAdView
import com.applovin.mediation.MaxAd
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel
import io.weldero.mobile.core.utils.RefreshTimeProvider
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RefreshAndReportTest {

    /**
     * One list for every ad in a test, in callback order. loads() counts the "onLoaded" entries in
     * it.
     */
    private val events = mutableListOf<String>()
    /**
     * A getter, so each use takes the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private val listener = object : AdLoaderListener, AdShowedListener {
        override fun onLoaded() { events += "onLoaded" }
        override fun onAdShowed() { events += "onAdShowed" }
        override fun onAdHide(reward: RewardModel?) { events += "onAdHide" }
        override fun onError(errorCode: ErrorCode) { events += "$errorCode" }
    }

    @Before
    fun start() {
        WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:1/check"
        WeldeRoAd.init(RuntimeEnvironment.getApplication(), "app-key")
        BaseInterstitialAd.isAdShowed = false
    }

    /**
     * extra runs last on the JSON, so it can override defaults, as the empty adCode in the report
     * test does.
     */
    private fun ad(partner: String, format: String, configId: String, extra: JSONObject.() -> Unit = {}): BaseAd =
        WeldeRoAd.createAd(JSONObject().put("partnerId", partner).put("adFormat", format).put("adCode", "code")
            .put("partnerUnitId", "unit-$configId").put("configId", configId).put("adContent", "{}").apply(extra))!!

    /**
     * view is optional, since only native ads render into a container.
     */
    private fun request(activity: Activity, view: FrameLayout? = null) = AdRequest.Builder(activity)
        .setAdLoaderListener(listener).setAdShowedListener(listener).setView(view).build()

    /** A native ad shown in an attached container of [activity]. */
    private fun showNative(activity: Activity, configId: String, refresh: Int?): FrameLayout {
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // refresh is put only when it is not null. A null leaves refreshTime out, and the
        // lifecycle test expects that to mean no refresh.
        ad("admob", "native", configId) { refresh?.let { put("refreshTime", it) } }
            .loadAndShow(true, request(activity, container))
        looper.idle()
        return container
    }

    /**
     * Moves the looper clock forward and runs every task that becomes due, which is how refresh
     * timers fire.
     */
    private fun pass(seconds: Long) = looper.idleFor(Duration.ofSeconds(seconds))

    private fun loads() = events.count { it == "onLoaded" }

    @Test
    fun aViewAdIsShownAgainInItsContainerAfterTheRefreshTime() {
        val container = showNative(Robolectric.buildActivity(Activity::class.java).setup().get(), "refresh-1", 30)
        val first = container.getChildAt(0)
        assertEquals(listOf("onLoaded", "onAdShowed"), events)
        // At 29 of the 30 seconds, nothing has reloaded yet.
        pass(29)
        assertEquals(1, loads())
        // The 30th second loads and shows again into the same container, and a new NativeAdView
        // replaces the first one.
        pass(1)
        assertEquals(listOf("onLoaded", "onAdShowed", "onLoaded", "onAdShowed"), events)
        assertTrue(container.getChildAt(0) is NativeAdView)
        assertNotSame(first, container.getChildAt(0))
        // Another 30 seconds give a third load, so the refresh reschedules itself each time.
        pass(30)
        assertEquals(3, loads())
    }

    @Test
    fun refreshFollowsTheLifecycleAndMinusOneTurnsItOff() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup(), so it is in place when the activity is created.
        controller.get().setTheme(R.style.WelderoAdTheme)
        showNative(controller.setup().get(), "refresh-2", 30)
        pass(30) // resumed: loads again
        assertEquals(2, loads())
        // While the activity is stopped, the refresh is only rescheduled and no load happens.
        // After resuming, the next period loads again.
        controller.pause().stop()
        pass(30) // stopped: only scheduled again
        assertEquals(2, loads())
        controller.start().resume()
        pass(30)
        assertEquals(3, loads())
        controller.pause().stop().destroy()

        events.clear()
        showNative(Robolectric.buildActivity(Activity::class.java).setup().get(), "refresh-off", null)
        // With no refreshTime, 600 seconds pass and only the first load happens.
        pass(600)
        assertEquals(1, loads())
    }

    @Test
    fun aRefreshAddedForAViewNotShownLeavesTheShownViewsRefreshReplaceable() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shown = FrameLayout(activity).also { activity.setContentView(it) }
        val runs = mutableListOf<String>()
        // Three entries at 30_000 ms. The second belongs to a view never attached, and the third
        // replaces the first on the shown view, so only the replacement runs.
        RefreshTimeProvider.add(shown, RefreshEntry(0, Runnable { runs += "first" }), 30_000)
        RefreshTimeProvider.add(FrameLayout(activity), RefreshEntry(0, Runnable { runs += "not shown" }), 30_000)
        RefreshTimeProvider.add(shown, RefreshEntry(0, Runnable { runs += "replacement" }), 30_000)
        pass(30)
        assertEquals(listOf("replacement"), runs)
    }

    @Test
    fun aCachedLoadIsLoadedAgainAfterTheRefreshTime() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // load() caches the ad without showing it, and with refreshTime 30 it loads again 30 s
        // later.
        ad("max", "interstitial", "reload-1") { put("refreshTime", 30) }.load(request(activity))
        looper.idle()
        assertEquals(listOf("onLoaded"), events)
        pass(30)
        assertEquals(listOf("onLoaded", "onLoaded"), events)
    }

    @Test
    fun aLoadThatDoesNotFinishInTimeFailsAndASuccessfulLoadStopsTheTimer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The timer's first message is queued before the partner's answer: run tasks one at a
        // time, after the load time has passed, until the first callback, as if the partner never
        // answered.
        ad("max", "interstitial", "timeout-1") { put("maxLoadTime", 2000) }.load(request(activity))
        // The clock passes maxLoadTime without running anything. Then up to 20 tasks run one at a
        // time, stopping at the first event.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000))
        repeat(20) { if (events.isEmpty()) looper.runOneTask() }
        assertEquals(listOf("LOADED_ERROR"), events)

        looper.idle()
        events.clear()
        // Once loaded and shown the ad is no longer ready: only the cancelled timer keeps it quiet.
        val loaded = ad("max", "interstitial", "timeout-2") {
            put("maxLoadTime", 2000).put("maxImpressionsPerUser", 1).put("maxImpressionTime", 600)
        }
        loaded.load(request(activity))
        looper.idle()
        // This show uses the one impression that the 600 s window allows.
        loaded.show(request(activity))
        // Ten seconds run well past the 2000 ms limit, yet no LOADED_ERROR may appear.
        pass(10)
        assertEquals(listOf("onLoaded", "onAdShowed"), events)

        // A load refused by the cap ends there: its load timeout does not fail it a second time.
        events.clear()
        loaded.load(request(activity))
        pass(10)
        assertEquals(listOf("REJECT_BY_FREQUENCY"), events)
    }

    @Test
    fun reportsCarryMetricPartnerUnitConfigAndEarning() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = ad("max", "interstitial", "report-1") as MaxInterstitial
        ad.load(request(activity))
        looper.idle()
        val max = ad.maxInterstitialAd!!
        ad.show(request(activity))
        looper.idle()
        // A click carrying 0.0 revenue and then a revenue event of 0.25. Only the revenue event
        // becomes an Est_Earning report.
        max.listener.onAdClicked(MaxAd("code", "AppLovin", 0.0))
        max.revenueListener.onAdRevenuePaid(MaxAd("code", "AppLovin", 0.25))
        // With an empty adCode, the second ad sends Pa_Requests and then Loader_Error.
        ad("max", "interstitial", "report-2") { put("adCode", "") }.load(request(activity))
        looper.idle()

        // Every expected report has partner "max" and unit "unit-" plus its configId.
        fun report(metric: Metrics, configId: String = "report-1", earning: Earning? = null) =
            Report(metric, "max", "unit-$configId", configId, earning)
        // Report-1's reports come in this order: request, inventory, impression, viewability,
        // click and earning, followed by report-2's request and error. Filtering on the "report-"
        // prefix keeps out other tests' reports.
        assertEquals(
            listOf(Metrics.Pa_Requests, Metrics.Pa_Inventories, Metrics.Impression, Metrics.Viewability, Metrics.Click)
                .map { report(it) } + report(Metrics.Est_Earning, earning = Earning(0.25, "USD")) +
                report(Metrics.Pa_Requests, "report-2") + report(Metrics.Loader_Error, "report-2"),
            ImpressionReporter.reports.filter { it.configId?.startsWith("report-") == true }
        )
    }
}
