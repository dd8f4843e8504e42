/*
 * Tests the per-config impression cap. checkIndexShow tells whether another show fits in the
 * window, and updateTimeAndIndexShow counts one show. Counts are saved in shared preferences under
 * the ad's full class name, so a new ad object with the same config sees them. A changed cap or an
 * expired window starts the count again.
 */
package io.weldero.mobile

import adtasks.ImpressionReporter
import android.content.Context
import android.os.Looper
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.FrequencyCappedAd
import io.weldero.mobile.report.Metrics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrequencyCapTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        WeldeRoAd.Endpoints.checkDeviceUrl = "http://127.0.0.1:1/check"
        WeldeRoAd.init(context, "app-key")
    }

    /**
     * Builds a MAX interstitial allowing cap shows per windowSeconds. The cast shows the created
     * ad is a FrequencyCappedAd.
     */
    private fun ad(configId: String, cap: Int, windowSeconds: Int) = WeldeRoAd.createAd(
        JSONObject().put("partnerId", "max").put("adFormat", "interstitial")
            .put("partnerUnitId", "unit-$configId").put("adCode", "max-code").put("configId", configId)
            .put("maxImpressionsPerUser", cap).put("maxImpressionTime", windowSeconds).put("adContent", "{}")
    ) as FrequencyCappedAd

    @Test
    fun fourthShowInsideTheWindowIsRefusedAndTheCountsAreSaved() {
        val ad = ad("cap-3", 3, 60)
        // Each check must pass before a show is counted, as a real show would do.
        repeat(3) {
            assertTrue(ad.checkIndexShow())
            ad.updateTimeAndIndexShow()
        }
        assertFalse(ad.checkIndexShow())
        // The third of 3 shows in the window is reported once as the cap reached.
        assertEquals(listOf("unit-cap-3"), ImpressionReporter.reports
            .filter { it.metric == Metrics.Cap_Reached && it.configId == "cap-3" }.map { it.adUnit })
        // A new ad object of the same kind and config sees the same counts.
        assertFalse(ad("cap-3", 3, 60).checkIndexShow())

        // Idled before reading, since the save is expected to run on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val saved = context.getSharedPreferences("weldero_ads", Context.MODE_PRIVATE)
            .getString(ad.getCurrentClassFullName(), "")!!
        // Entries are separated by ';' and fields by ','. The test expects configId, the window in
        // milliseconds (60 s gives 60000), the cap, and the count in the fifth field.
        val entry = saved.split(";").first { it.startsWith("cap-3,") }.split(",")
        assertEquals(listOf("cap-3", "60000", "3"), entry.take(3))
        assertEquals("3", entry[4])
    }

    @Test
    fun windowExpiryAndAChangedCapRestartTheCount() {
        val ad = ad("cap-1", 1, 1)
        ad.updateTimeAndIndexShow()
        assertFalse(ad.checkIndexShow())
        // The same config with another cap starts a new window.
        assertTrue(ad("cap-1", 2, 1).checkIndexShow())

        val expiring = ad("cap-expire", 1, 1)
        expiring.updateTimeAndIndexShow()
        assertFalse(expiring.checkIndexShow())
        // A real 1.1 s sleep, not looper time, lets the 1-second window expire.
        Thread.sleep(1100)
        assertTrue(expiring.checkIndexShow())
    }
}
