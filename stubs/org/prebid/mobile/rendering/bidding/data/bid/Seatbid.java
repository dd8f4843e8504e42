// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.bidding.data.bid;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class Seatbid {
    private final List<Bid> bids = new ArrayList<>();

    public Seatbid(JSONObject json) {
        JSONArray array = json.optJSONArray("bid");
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject bid = array.optJSONObject(i);
            if (bid != null) bids.add(new Bid(bid));
        }
    }

    public List<Bid> getBids() { return bids; }
}
