// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;

/** Part of this stand-in, not of the SDK's surface: an object whose JSON holds only its non-empty "ext". */
public abstract class StandInExtObject {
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
