// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile;

import android.content.Context;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.sdk.PrebidContextHolder;

public class PrebidMobile {
    private static String prebidServerHost = "";
    private static BidLoader bidLoader = new BidLoader();

    public static void setPrebidServerHost(String url) { prebidServerHost = url; }

    public static String getPrebidServerHost() { return prebidServerHost; }

    public static void setBidLoader(BidLoader loader) { bidLoader = loader; }

    public static BidLoader getBidLoader() { return bidLoader; }

    public static void initializeSdk(Context context) { PrebidContextHolder.setContext(context); }
}
