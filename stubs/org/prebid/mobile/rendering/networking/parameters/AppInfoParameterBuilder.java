// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.parameters;

import android.content.Context;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.sdk.PrebidContextHolder;

public class AppInfoParameterBuilder extends ParameterBuilder {
    public AppInfoParameterBuilder(AdUnitConfiguration configuration) {
    }

    @Override
    public void appendBuilderParameters(AdRequestInput input) {
        Context context = PrebidContextHolder.getContext();
        if (context != null) input.getBidRequest().getApp().bundle = context.getPackageName();
    }
}
