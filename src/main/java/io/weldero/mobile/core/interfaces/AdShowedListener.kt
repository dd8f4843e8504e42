package io.weldero.mobile.core.interfaces

import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel

interface AdShowedListener {
    fun onAdShowed()

    /**
     * Called when a full-screen ad is hidden with null, and with the reward when a rewarded ad
     * earns one.
     */
    fun onAdHide(reward: RewardModel?)
    fun onError(errorCode: ErrorCode)
}
