// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.configuration;

import java.util.EnumSet;
import org.json.JSONArray;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.data.VideoParameters;

public class AdUnitConfiguration {
    private String configId;
    private EnumSet<AdUnitFormat> adFormats = EnumSet.noneOf(AdUnitFormat.class);
    private AdSize adSize;
    private boolean isNative;
    private VideoParameters videoParameters;
    private final JSONArray nativeAssets = new JSONArray();

    public String getConfigId() { return configId; }

    public void setConfigId(String configId) { this.configId = configId; }

    public EnumSet<AdUnitFormat> getAdFormats() { return adFormats; }

    public void setAdFormats(EnumSet<AdUnitFormat> adFormats) { this.adFormats = adFormats; }

    public AdSize getAdSize() { return adSize; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public boolean isNative() { return isNative; }

    public void setNative(boolean isNative) { this.isNative = isNative; }

    public VideoParameters getVideoParameters() { return videoParameters; }

    public void setVideoParameters(VideoParameters videoParameters) { this.videoParameters = videoParameters; }

    /** OpenRTB native request assets (filled by NativeAdUnit). */
    public JSONArray getNativeAssets() { return nativeAssets; }
}
