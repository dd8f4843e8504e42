package basead

import android.os.CountDownTimer
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.FrequencyCappedAd

/**
 * Fails a load that has not made the ad ready within timeDelay.
 */
class LoadCountDownTimer(
    timeDelay: Long,
    private val ad: FrequencyCappedAd,
    private val request: AdRequest
) : CountDownTimer(timeDelay, timeDelay) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        if (!ad.isReady()) ad.updateWhenAdLoadFailed(request)
    }
}
