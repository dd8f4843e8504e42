// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class Regs {
    public JSONObject ext = new JSONObject();

    public JSONObject getExt() { return ext; }

    public JSONObject getJsonObject() {
        try {
            JSONObject json = new JSONObject();
            if (ext != null && ext.length() > 0) json.put("ext", ext);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
