// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.parameters;

import android.content.Context;
import android.util.DisplayMetrics;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Device;
import org.prebid.mobile.rendering.sdk.PrebidContextHolder;

public class DeviceInfoParameterBuilder extends ParameterBuilder {
    public DeviceInfoParameterBuilder(AdUnitConfiguration configuration) {
    }

    @Override
    public void appendBuilderParameters(AdRequestInput input) {
        Device device = input.getBidRequest().getDevice();
        device.os = "android";
        Context context = PrebidContextHolder.getContext();
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            device.w = metrics.widthPixels;
            device.h = metrics.heightPixels;
        }
    }
}
