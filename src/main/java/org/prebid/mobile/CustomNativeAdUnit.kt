package org.prebid.mobile

import app.ads.prebid.PrebidBidder
import org.prebid.mobile.eventhandlers.AdEvent

/**
 * A native Prebid unit of one ad; a fetch that brings no bid is told to the ad's bidder as failed.
 */
class CustomNativeAdUnit(configId: String, private val bidder: PrebidBidder) : NativeAdUnit(configId) {

    override fun fetchDemand(adObject: Any?, listener: OnCompleteListener) {
        super.fetchDemand(adObject) { resultCode ->
            if (resultCode != ResultCode.SUCCESS) bidder.sendEvent(AdEvent.FAILED)
            listener.onComplete(resultCode)
        }
    }
}
