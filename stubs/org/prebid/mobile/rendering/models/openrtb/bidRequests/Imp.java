// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.imps.Video;

public class Imp {
    public String id;
    public Video video;
    public JSONObject banner;
    /** Written as "native". */
    public JSONObject nativeObject;
    public JSONObject ext;

    public JSONObject getJsonObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            if (video != null) json.put("video", video.getJsonObject());
            json.put("banner", banner);
            json.put("native", nativeObject);
            json.put("ext", ext);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
