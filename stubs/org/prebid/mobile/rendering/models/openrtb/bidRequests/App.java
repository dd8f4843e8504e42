// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class App {
    public String bundle;

    public JSONObject getJsonObject() {
        try {
            return new JSONObject().put("bundle", bundle);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
