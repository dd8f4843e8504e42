package admob

import android.content.Context
import app.ads.internal.FullScreenAdListener
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.FrequencyCappedAd

/**
 * Reports one full-screen show of an AdMob view to its ad. A shown view is not shown again, so
 * closing releases it before the ad hides (and may load the next one).
 */
class AdShowCallback(
    private val ad: FrequencyCappedAd,
    private val adRequest: AdRequest,
    private val context: Context,
) : FullScreenAdListener {

    private var closed = false

    override fun onAdShowed() {
        ad.updateWhenAdShowed(adRequest)
        ad.showLogForAdmin(context)
    }

    override fun onAdClosed() {
        closed = true
        ad.destroy()
        ad.updateWhenAdHide(adRequest)
    }

    /**
     * The screen ended without the close button, for example by the stop broadcast.
     */
    override fun onDestroy() {
        if (!closed) ad.updateWhenAdDestroy(adRequest)
    }
}
