/*
 * Rewrites a bid response JSON string so that it keeps only the first seat and that seat's first
 * bid. It also gives that bid an ext.prebid.targeting object holding its price and tagid. If the
 * seatbid or bid array is missing or empty, the input comes back as the same string, unformatted.
 */
package org.prebid.mobile.custom.core

import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

object BidExt {
    @JvmStatic
    fun addPriceTargeting(inputJson: String): String {
        // Malformed JSON throws a JSONException here instead of being returned.
        val root = JSONObject(inputJson)
        val seatBids = root.optJSONArray("seatbid") ?: return inputJson
        if (seatBids.length() == 0) return inputJson

        val firstSeat = seatBids.getJSONObject(0)
        val bids = firstSeat.optJSONArray("bid") ?: return inputJson
        if (bids.length() == 0) return inputJson

        val firstBid = bids.getJSONObject(0)
        val price = firstBid.optDouble("price", 0.0)
        val bidder = firstBid.optString("tagid", "")

        val targeting = JSONObject().apply {
            // For example, a price of 1.5 gives "1.50" and a missing price gives "0.00"; Locale.US
            // keeps a dot as the decimal separator.
            put("hb_pb", "%.2f".format(Locale.US, price))
            put("hb_bidder", bidder)
        }

        val ext = JSONObject().apply {
            put("prebid", JSONObject().apply { put("targeting", targeting) })
        }
        // Any ext the bid already had is overwritten.
        firstBid.put("ext", ext)

        // Update bids array
        val newBids = JSONArray().apply { put(firstBid) }
        firstSeat.put("bid", newBids)

        // Update seatbid array
        val newSeatBids = JSONArray().apply { put(firstSeat) }
        root.put("seatbid", newSeatBids)

        // Indents by two spaces, unlike the early-return paths, which return the input as it came.
        return root.toString(2)
    }
}
