/*
 * When the loader's custom mode is on, the winning bid is the first bid of the first seat, with no
 * comparison between bids. Otherwise the base selection runs.
 */
package org.prebid.mobile.custom.core

import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

class CustomBidResponse(val loader: CustomBidLoader, json: String, configuration: AdUnitConfiguration) :
    BidResponse(json, configuration) {

    override fun getWinningBid(): Bid? {
        return if (loader.isCustomEnabled()) {
            // Yields null when seatbids, or the first seat's bids, is null or empty.
            val firstBid = seatbids?.takeIf { it.isNotEmpty() } // check non-null, non-empty
                ?.get(0)
                ?.bids?.takeIf { it.isNotEmpty() }
                ?.get(0)
            firstBid
        } else {
            super.getWinningBid()
        }
    }
}
