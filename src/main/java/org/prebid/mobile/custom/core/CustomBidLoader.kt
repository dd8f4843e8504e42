package org.prebid.mobile.custom.core

import io.weldero.mobile.core.api.WeldeRoAd
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.loader.BidLoader
import org.prebid.mobile.rendering.networking.ResponseHandler
import org.prebid.mobile.rendering.networking.modelcontrollers.BidRequester
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput

/**
 * Sends Prebid bid requests through CustomBidRequester and reads the answers as
 * CustomBidResponse. Custom mode is on while the SDK has its own bid server.
 */
class CustomBidLoader : BidLoader() {

    fun isCustomEnabled(): Boolean = WeldeRoAd.Endpoints.bidRequestUrl.isNotEmpty()

    override fun createBidRequester(
        config: AdUnitConfiguration?,
        input: AdRequestInput?,
        handler: ResponseHandler?
    ): BidRequester = CustomBidRequester(this, config, input, handler)

    /**
     * In custom mode the first bid gets its price targeting first, since the server sends none.
     */
    override fun createBidResponse(json: String, config: AdUnitConfiguration): BidResponse =
        CustomBidResponse(this, if (isCustomEnabled()) BidExt.addPriceTargeting(json) else json, config)
}
