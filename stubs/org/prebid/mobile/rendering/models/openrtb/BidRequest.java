// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.models.openrtb;

import java.util.ArrayList;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.App;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Device;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Imp;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Regs;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.User;

public class BidRequest {
    private final String id = UUID.randomUUID().toString();
    private final ArrayList<Imp> imp = new ArrayList<>();
    private final Device device = new Device();
    private final App app = new App();
    private final Regs regs = new Regs();
    private final User user = new User();

    public ArrayList<Imp> getImp() { return imp; }

    public Device getDevice() { return device; }

    public App getApp() { return app; }

    public Regs getRegs() { return regs; }

    public User getUser() { return user; }

    /** OpenRTB request; asks Prebid Server for targeting keys in the response (ext.prebid.targeting). */
    public JSONObject getJsonObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            JSONArray imps = new JSONArray();
            for (Imp i : imp) {
                if (i != null) imps.put(i.getJsonObject());
            }
            json.put("imp", imps);
            putIfNotEmpty(json, "device", device.getJsonObject());
            putIfNotEmpty(json, "app", app.getJsonObject());
            putIfNotEmpty(json, "regs", regs.getJsonObject());
            putIfNotEmpty(json, "user", user.getJsonObject());
            // The SDK's BidRequest also has source and ext members with getters; this stub has
            // neither, and always writes a fixed ext holding only an empty prebid.targeting
            // object.
            json.put("ext", new JSONObject().put("prebid", new JSONObject().put("targeting", new JSONObject())));
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static void putIfNotEmpty(JSONObject json, String key, JSONObject value) throws JSONException {
        if (value != null && value.length() > 0) json.put(key, value);
    }
}
