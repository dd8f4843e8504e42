// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.sdk;

import android.content.Context;

public class PrebidContextHolder {
    private static Context context;

    public static Context getContext() { return context; }

    public static void setContext(Context value) { context = value; }
}
