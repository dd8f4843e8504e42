// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.bidding.data.bid;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;

public class BidResponse {
    private final List<Seatbid> seatbids = new ArrayList<>();

    /** Parses seatbid[].bid[]; unparsable JSON leaves the seat list empty. */
    public BidResponse(String json, AdUnitConfiguration configuration) {
        try {
            JSONArray array = new JSONObject(json).optJSONArray("seatbid");
            if (array == null) return;
            for (int i = 0; i < array.length(); i++) {
                JSONObject seat = array.optJSONObject(i);
                if (seat != null) seatbids.add(new Seatbid(seat));
            }
        } catch (JSONException e) {
            // no seats
        }
    }

    public List<Seatbid> getSeatbids() { return seatbids; }

    /** The highest-priced bid that carries targeting, or null. */
    public Bid getWinningBid() {
        Bid best = null;
        for (Seatbid seat : seatbids) {
            for (Bid bid : seat.getBids()) {
                if (bid.getTargeting().isEmpty()) continue;
                if (best == null || bid.getPrice() > best.getPrice()) best = bid;
            }
        }
        return best;
    }
}
