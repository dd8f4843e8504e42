// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.models.openrtb.bidRequests.devices;

import org.json.JSONException;
import org.json.JSONObject;

public class Geo {
    public String country;
    public Integer type;

    public JSONObject getJsonObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("country", country);
            json.put("type", type);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
