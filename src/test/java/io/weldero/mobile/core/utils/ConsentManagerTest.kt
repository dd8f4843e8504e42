/*
 * Drives GoogleMobileAdsConsentManager through the UMP API under Robolectric: gathering consent,
 * loading and showing the consent form, and the privacy options form. The listener appends every
 * completion to calls, so an ordered list checks both how many callbacks came and which error code
 * each one carried. The manager comes from getInstance, so before each test the consent
 * information is reset to start every test from a fresh state.
 */
package io.weldero.mobile.core.utils

import android.app.Activity
import android.os.Looper
import app.ads.internal.ConsentLoadListener
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = GoogleMobileAdsConsentManager.getInstance(activity)
    // Each listener call is recorded; "ok" stands for a null error.
    private val calls = mutableListOf<Any>()
    private val listener = object : GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener {
        override fun consentGatheringComplete(error: FormError?) {
            // The errorCode is recorded, or "ok" when the error is null.
            calls.add(error?.errorCode ?: "ok")
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A form must be on screen; answering true gives consent, and idling then delivers the
     * completion callback.
     */
    private fun answerShownForm() {
        ConsentForm.getShownForm()!!.answer(true)
        idle()
    }

    @Before
    fun freshConsentState() {
        // The stand-in keeps one consent state per process.
        UserMessagingPlatform.getConsentInformation(activity).reset()
    }

    @Test
    fun gatheringShowsTheRequiredFormOnceAndThenAllowsAds() {
        assertFalse(manager.canRequestAds())
        manager.gatherConsent(activity, listener)
        idle()
        // After idling, the required form is showing and waiting for an answer, so no callback has
        // come yet.
        assertTrue(calls.isEmpty())
        answerShownForm()
        assertEquals(listOf<Any>("ok"), calls)
        assertTrue(manager.canRequestAds())
        assertTrue(manager.isPrivacyOptionsRequired)

        // reset() does nothing while isShowConsent is false.
        manager.reset()
        assertTrue(manager.canRequestAds())
        // Consent already obtained: no form, the listener hears null at once.
        manager.gatherConsent(activity, listener)
        idle()
        assertNull(ConsentForm.getShownForm())
        assertEquals(listOf<Any>("ok", "ok"), calls)
        // A finished activity fails the update; the listener gets its error.
        manager.gatherConsent(Robolectric.buildActivity(Activity::class.java).setup().destroy().get(), listener)
        idle()
        // An activity that is created and then destroyed makes the update fail, so the third entry
        // is an error code instead of "ok".
        assertEquals(listOf<Any>("ok", "ok", 1), calls)
    }

    @Test
    fun showMessageNeedsALoadedFormAndPrivacyOptionsShowWhenRequired() {
        manager.showMessage(activity, listener)
        // With no form loaded, showMessage calls back at once, without idling, with error code 0.
        assertEquals(listOf<Any>(0), calls)

        var loaded = ""
        val loadListener = object : ConsentLoadListener {
            override fun onLoaded() { loaded += "loaded;" }
            override fun onFailed() { loaded += "failed;" }
        }
        manager.loadConsentForm(Robolectric.buildActivity(Activity::class.java).setup().destroy().get(), loadListener)
        idle()
        manager.loadConsentForm(activity, loadListener)
        idle()
        // The destroyed activity makes the first load fail and the live one lets the second load;
        // the string's order shows each load gave exactly one callback, in call order.
        assertEquals("failed;loaded;", loaded)
        manager.showMessage(activity, listener)
        answerShownForm()
        assertEquals(listOf<Any>(0, "ok"), calls)

        // The privacy options callback records "privacy ok", so it cannot be mistaken for a
        // consent-gathering "ok".
        manager.showPrivacyOptionsForm(activity) { error -> calls.add(error?.errorCode ?: "privacy ok") }
        answerShownForm()
        assertEquals(listOf<Any>(0, "ok", "privacy ok"), calls)
    }
}
