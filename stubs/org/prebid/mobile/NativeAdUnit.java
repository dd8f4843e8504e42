// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile;

import android.os.Bundle;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;

/** Native ad unit; assets are OpenRTB native request assets kept in the configuration. */
public class NativeAdUnit {
    protected final AdUnitConfiguration configuration = new AdUnitConfiguration();

    public NativeAdUnit(String configId) {
        configuration.setConfigId(configId);
        configuration.setAdFormats(EnumSet.noneOf(AdUnitFormat.class));
        configuration.setNative(true);
    }

    public AdUnitConfiguration getConfiguration() { return configuration; }

    public void addTitle(int len) { addAsset("title", obj("len", len)); }

    public void addDescription(int len) { addAsset("data", obj("type", 2, "len", len)); }

    public void addSponsored() { addAsset("data", obj("type", 1)); }

    public void addCallToAction() { addAsset("data", obj("type", 12)); }

    /** imageType: 1 icon, 3 main. */
    public void addImage(int imageType, int minWidth, int minHeight) {
        addAsset("img", obj("type", imageType, "wmin", minWidth, "hmin", minHeight));
    }

    /** adObject: a Bundle (targeting put as strings), or any object with a public setLocalExtraParameter(String, Object). */
    public void fetchDemand(final Object adObject, final OnCompleteListener listener) {
        PrebidMobile.getBidLoader().load(configuration, new BidLoader.Callback() {
            @Override
            public void onResponse(BidResponse response) {
                Bid bid = response.getWinningBid();
                if (bid == null) {
                    listener.onComplete(ResultCode.NO_BIDS);
                    return;
                }
                applyTargeting(adObject, bid.getTargeting());
                listener.onComplete(ResultCode.SUCCESS);
            }

            @Override
            public void onError(String message) {
                // Every loader error becomes NETWORK_ERROR in this stub; the real SDK can also
                // report other codes such as TIMEOUT or INVALID_CONFIG.
                listener.onComplete(ResultCode.NETWORK_ERROR);
            }
        });
    }

    private static void applyTargeting(Object adObject, Map<String, String> targeting) {
        if (adObject instanceof Bundle) {
            for (Map.Entry<String, String> e : targeting.entrySet()) {
                ((Bundle) adObject).putString(e.getKey(), e.getValue());
            }
            return;
        }
        if (adObject == null) return;
        try {
            Method m = adObject.getClass().getMethod("setLocalExtraParameter", String.class, Object.class);
            for (Map.Entry<String, String> e : targeting.entrySet()) {
                m.invoke(adObject, e.getKey(), e.getValue());
            }
        } catch (NoSuchMethodException ignored) {
            // no way to pass targeting to this object
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private void addAsset(String kind, JSONObject value) {
        int id = configuration.getNativeAssets().length() + 1;
        // Every asset goes out with required set to 1, whereas the real SDK lets each native asset
        // set its own required flag.
        configuration.getNativeAssets().put(obj("id", id, "required", 1, kind, value));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }
}
