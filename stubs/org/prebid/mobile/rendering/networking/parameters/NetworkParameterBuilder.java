// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.parameters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.prebid.mobile.rendering.sdk.PrebidContextHolder;

/** device.connectiontype (OpenRTB: 2 wifi, 3 cellular, 1 ethernet, 0 unknown) when a context is present. */
public class NetworkParameterBuilder extends ParameterBuilder {
    @Override
    public void appendBuilderParameters(AdRequestInput input) {
        Context context = PrebidContextHolder.getContext();
        if (context == null) return;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return; // no ACCESS_NETWORK_STATE permission
        }
        if (info == null) return;
        int type;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: type = 2; break;
            case ConnectivityManager.TYPE_MOBILE: type = 3; break;
            case ConnectivityManager.TYPE_ETHERNET: type = 1; break;
            default: type = 0;
        }
        input.getBidRequest().getDevice().connectiontype = type;
    }
}
