// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.bidding.data.bid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public class Bid {
    private final String id;
    private final double price;
    private final String adm;
    private final Map<String, String> targeting = new HashMap<>();

    public Bid(JSONObject json) {
        id = json.optString("id", null);
        price = json.optDouble("price", 0.0);
        adm = json.optString("adm", null);
        JSONObject ext = json.optJSONObject("ext");
        JSONObject prebid = ext != null ? ext.optJSONObject("prebid") : null;
        JSONObject t = prebid != null ? prebid.optJSONObject("targeting") : null;
        if (t != null) {
            for (Iterator<String> keys = t.keys(); keys.hasNext(); ) {
                String key = keys.next();
                targeting.put(key, t.optString(key));
            }
        }
    }

    public String getId() { return id; }

    public double getPrice() { return price; }

    public String getAdm() { return adm; }

    /** From ext.prebid.targeting; empty when absent. */
    public Map<String, String> getTargeting() { return targeting; }
}
