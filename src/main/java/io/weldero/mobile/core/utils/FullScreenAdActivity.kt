/*
 * Shows an ad view built elsewhere in a full-screen activity and reports its lifecycle to a
 * listener. Callers pass the view through the companion's weak reference, and optionally a
 * listener, before starting the activity; if the view has already been collected, the activity
 * finishes at once. An AdTimer gets a duration of 15 s for rewarded ads or 5 s otherwise, a tick
 * callback that updates the countdown label and an end callback that reveals the close button. The
 * timer and a local stop-ad receiver run only between onResume and onPause, and onDestroy clears
 * the shared companion state for the next launch.
 */
package io.weldero.mobile.core.utils

import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ads.internal.FullScreenAdListener
import app.ads.internal.AdTimer
import app.ads.internal.StopAdReceiver
import io.weldero.mobile.core.models.AdFormat
import binding.FullAdBinding
import java.lang.ref.WeakReference

internal class FullScreenAdActivity : AppCompatActivity() {

    private var adTimer: AdTimer? = null

    /**
     * Lazy so the intent is read on first use; a missing or non-AdFormat "format" extra falls back
     * to Interstitial.
     */
    private val adFormat: AdFormat by lazy {
        resolveAdFormat(this)
    }

    companion object {
        /**
         * Static slots shared with the launcher, emptied in onDestroy so one launch does not leak
         * into the next.
         */
        var adListener: FullScreenAdListener? = null
        var cachedAdView: WeakReference<View>? = null

        private fun resolveAdFormat(activity: FullScreenAdActivity): AdFormat {
            return activity.intent.getSerializableExtra("format") as? AdFormat
                ?: AdFormat.Interstitial
        }

        private fun showAdView(activity: FullScreenAdActivity) {
            activity.binding.layoutAds.isVisible = true
            adListener?.onAdShowed()
        }

        /**
         * Non-positive remaining time leaves the label unchanged. Integer division truncates, so
         * 4300 ms shows "4s", or "Reward in 4 seconds" for rewarded ads.
         */
        private fun updateCountdown(activity: FullScreenAdActivity, millisUntilFinished: Long) {
            if (millisUntilFinished > 0) {
                if (!activity.binding.tvTime.isVisible) {
                    activity.binding.tvTime.isVisible = true
                }
                if (activity.adFormat == AdFormat.Rewarded) {
                    activity.binding.tvTime.text =
                        "Reward in ${millisUntilFinished / 1000} seconds"
                } else {
                    activity.binding.tvTime.text = "${millisUntilFinished / 1000}s"
                }
            }
        }

        /**
         * @noinspection unused
         */
        private fun onCloseClicked(activity: FullScreenAdActivity, view: View) {
            adListener?.onAdClosed()
            activity.finish()
        }

        /**
         * End-of-countdown step: the timer label is hidden and the close button becomes the way
         * out.
         */
        private fun setupViews(activity: FullScreenAdActivity) {
            activity.binding.tvTime.isGone = true
            activity.binding.ivClose.setOnClickListener { onCloseClicked(activity, it) }
            activity.binding.ivClose.isVisible = true
        }
    }

    private lateinit var binding: FullAdBinding

    private val stopAdReceiver = StopAdReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FullAdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val adView = cachedAdView?.get()

        if (adView != null) {
            // Replaces the view's existing params so it fills the frame and is centred.
            adView.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
            binding.layoutAds.addView(adView)
            // Posted so onAdShowed fires after the view has been added and the current main-thread
            // work is done.
            binding.layoutAds.post {
                showAdView(this)
            }
            adTimer = AdTimer(
                if (adFormat == AdFormat.Rewarded) 15000L else 5000L,
                { millisUntilFinished ->
                    updateCountdown(this, millisUntilFinished)
                },
                { setupViews(this) }
            )
        } else {
            // Finishes without calling the listener.
            finish()
        }
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onBackPressed() {
        // Back navigation is ignored while the ad is on screen
    }

    override fun onDestroy() {
        cachedAdView?.clear()
        cachedAdView = null
        adListener?.onDestroy()
        adListener = null
        adTimer?.pause()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so stop requests are handled only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(stopAdReceiver, IntentFilter("PUB_STAR_ACTION_STOP_AD"))
        adTimer?.resume()
    }

    override fun onPause() {
        super.onPause()
        adTimer?.pause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopAdReceiver)
    }
}
