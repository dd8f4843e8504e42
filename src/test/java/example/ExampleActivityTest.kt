/*
 * Starts ExampleActivity under Robolectric and checks, from the callback lines the activity
 * collects, that both of its ads load and show.
 */
package example

import android.os.Looper
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.BaseInterstitialAd
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExampleActivityTest {

    @Test
    fun theExampleLoadsAndShowsBothAds() {
        // The device check goes to a local port that refuses: no test device.
        WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:1/check"
        // Reset so that showing state from an earlier test does not carry over.
        BaseInterstitialAd.isAdShowed = false
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val expected = listOf("interstitial: onLoaded", "interstitial: onAdShowed", "native: onLoaded", "native: onAdShowed")
        // containsAll ignores order and extra lines, since the two ads' callbacks can interleave.
        // The full list serves as the failure message.
        assertTrue(activity.callbacks.toString(), activity.callbacks.containsAll(expected))
    }
}
