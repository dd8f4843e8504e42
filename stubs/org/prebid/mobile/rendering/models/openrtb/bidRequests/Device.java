// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.devices.Geo;

public class Device {
    public Geo geo;
    public String os;
    public Integer w;
    public Integer h;
    public Integer connectiontype;

    public JSONObject getJsonObject() {
        try {
            JSONObject json = new JSONObject();
            if (geo != null) json.put("geo", geo.getJsonObject());
            json.put("os", os);
            json.put("w", w);
            json.put("h", h);
            json.put("connectiontype", connectiontype);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
