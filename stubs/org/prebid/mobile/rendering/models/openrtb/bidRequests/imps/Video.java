// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.models.openrtb.bidRequests.imps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {
    public int[] api;
    public String[] mimes;
    public int[] protocols;
    public Integer w;
    public Integer h;
    public Integer linearity;
    public Integer placement;
    public int[] playbackmethod;
    public Integer minbitrate;
    /**
     * The SDK's Video also carries duration fields such as minduration and maxduration; this stub
     * has only the fields above, so those can never be set or written.
     */
    public Integer maxbitrate;

    /** Writes the non-null fields. */
    public JSONObject getJsonObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("api", ints(api));
            if (mimes != null) {
                JSONArray array = new JSONArray();
                for (String mime : mimes) array.put(mime);
                json.put("mimes", array);
            }
            json.put("protocols", ints(protocols));
            json.put("w", w);
            json.put("h", h);
            json.put("linearity", linearity);
            json.put("placement", placement);
            json.put("playbackmethod", ints(playbackmethod));
            json.put("minbitrate", minbitrate);
            json.put("maxbitrate", maxbitrate);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONArray ints(int[] values) {
        if (values == null) return null;
        JSONArray array = new JSONArray();
        for (int v : values) array.put(v);
        return array;
    }
}
