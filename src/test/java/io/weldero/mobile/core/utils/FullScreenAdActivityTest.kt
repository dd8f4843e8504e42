/*
 * Checks FullScreenAdActivity as opened by AdDisplayHelper.show: the countdown, the close button,
 * the stop broadcast and the listener calls. open() starts the show and builds the activity from
 * the intent the opener started, so each test drives the lifecycle itself through the controller.
 * Time moves only through idleFor on the main looper, and the log records the listener calls in
 * order.
 */
package io.weldero.mobile.core.utils

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ads.internal.AdDisplayHelper
import app.ads.internal.FullScreenAdListener
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.models.AdFormat
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class FullScreenAdActivityTest {

    private val log = mutableListOf<String>()
    private val listener = object : FullScreenAdListener {
        override fun onAdShowed() { log += "showed" }
        override fun onAdClosed() { log += "closed" }
        override fun onDestroy() { log += "destroy" }
    }
    private val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adView = View(opener)

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(format: AdFormat): ActivityController<FullScreenAdActivity> {
        AdDisplayHelper.show(opener, format, adView, listener)
        // nextStartedActivity takes the intent that show started; the activity returned is not yet
        // created.
        return Robolectric.buildActivity(FullScreenAdActivity::class.java, shadowOf(opener).nextStartedActivity)
    }

    private fun Activity.time() = findViewById<TextView>(R.id.tvTime)!!
    private fun Activity.close() = findViewById<TextView>(R.id.ivClose)!!

    @Test
    fun rewardedCountdownPausesWithTheScreenThenTheCloseButtonEndsIt() {
        val controller = open(AdFormat.Rewarded).create()
        val screen = controller.get()
        // create alone puts adView inside layoutAds with a height that fills the parent, before
        // any listener call.
        assertTrue(adView.parent === screen.findViewById(R.id.layoutAds))
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adView.layoutParams.height)
        assertEquals(emptyList<String>(), log)
        controller.start().resume().visible()
        // idleFor(0) runs posted work without advancing time, and onAdShowed comes only once the
        // screen is resumed and visible.
        idleFor(0)
        assertEquals(listOf("showed"), log)
        // Whole seconds are floored, so the first tick reads 15 or 14.
        assertTrue(screen.time().text.matches(Regex("Reward in 1[45] seconds")))

        // After 5 seconds the screen pauses; 20 more seconds then pass with the text unchanged and
        // the close button still hidden, so the countdown is frozen while paused.
        idleFor(5000)
        controller.pause()
        val paused = screen.time().text
        idleFor(20_000)
        assertEquals(paused, screen.time().text)
        assertFalse(screen.close().isShown)

        controller.resume()
        // 5 s before the pause and 10.1 s after it add up past the rewarded countdown that started
        // near 15, so the timer is hidden and the close button appears.
        idleFor(10_100)
        assertEquals(View.GONE, screen.time().visibility)
        assertTrue(screen.close().isShown)
        assertEquals("Close", screen.close().text.toString())
        // Back is ignored on this screen: the activity is not finishing.
        @Suppress("DEPRECATION") screen.onBackPressed()
        assertFalse(screen.isFinishing)
        // Only the close button ends it, reporting onAdClosed; destroy then reports onDestroy.
        screen.close().performClick()
        assertTrue(screen.isFinishing)
        controller.pause().stop().destroy()
        assertEquals(listOf("showed", "closed", "destroy"), log)
    }

    @Test
    fun stopBroadcastEndsTheScreenAndAMissingViewFinishesAtOnce() {
        val controller = open(AdFormat.Interstitial).setup()
        val screen = controller.get()
        idleFor(0)
        // An interstitial countdown starts at 5 or 4, followed by "s".
        assertTrue(screen.time().text.matches(Regex("[45]s")))
        // A local broadcast with this action finishes the screen without onAdClosed, so the log
        // holds only showed and destroy.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(Intent("PUB_STAR_ACTION_STOP_AD"))
        idleFor(0)
        assertTrue(screen.isFinishing)
        controller.pause().stop().destroy()
        assertEquals(listOf("showed", "destroy"), log)

        AdDisplayHelper.show(opener, AdFormat.Interstitial, View(opener), listener)
        // With the cached view cleared, the new activity has no ad view to show and finishes
        // during create.
        FullScreenAdActivity.cachedAdView!!.clear()
        val empty = Robolectric.buildActivity(FullScreenAdActivity::class.java, shadowOf(opener).nextStartedActivity)
            .create().get()
        assertTrue(empty.isFinishing)
    }
}
