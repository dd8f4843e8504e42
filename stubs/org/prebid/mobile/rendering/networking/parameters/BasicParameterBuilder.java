// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.parameters;

import android.content.res.Resources;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Imp;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.imps.Video;

/** Adds one Imp for the configuration. */
public class BasicParameterBuilder extends ParameterBuilder {
    private final AdUnitConfiguration configuration;

    /**
     * This stub ignores resources and canRedirectExternal, while the SDK's builder uses them in
     * filling the imp.
     */
    public BasicParameterBuilder(AdUnitConfiguration configuration, Resources resources, boolean canRedirectExternal) {
        this.configuration = configuration;
    }

    @Override
    public void appendBuilderParameters(AdRequestInput input) {
        Imp imp = new Imp();
        imp.id = configuration.getConfigId();
        AdSize size = configuration.getAdSize();
        try {
            imp.ext = new JSONObject().put("prebid",
                    new JSONObject().put("storedrequest", new JSONObject().put("id", configuration.getConfigId())));
            if (configuration.getAdFormats().contains(AdUnitFormat.VIDEO)) {
                Video video = new Video();
                video.mimes = new String[]{"video/mp4"};
                video.protocols = new int[]{2, 3, 5, 6};
                AdSize videoSize = configuration.getVideoParameters() != null
                        ? configuration.getVideoParameters().getAdSize() : null;
                if (videoSize == null) videoSize = size;
                if (videoSize != null) {
                    video.w = videoSize.getWidth();
                    video.h = videoSize.getHeight();
                }
                // Only the interstitial and rewarded units ask for video here, so placement is 5.
                video.placement = 5;
                video.linearity = 1;
                video.playbackmethod = new int[]{2};
                video.api = new int[]{2, 7};
                imp.video = video;
            }
            if (configuration.getAdFormats().contains(AdUnitFormat.BANNER) && size != null) {
                JSONObject format = new JSONObject().put("w", size.getWidth()).put("h", size.getHeight());
                imp.banner = new JSONObject().put("format", new JSONArray().put(format));
            }
            if (configuration.isNative()) {
                JSONObject request = new JSONObject().put("ver", "1.2").put("assets", configuration.getNativeAssets());
                imp.nativeObject = new JSONObject().put("request", request.toString()).put("ver", "1.2");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        input.getBidRequest().getImp().add(imp);
    }
}
