// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.urlBuilder;

public class PathBuilderBase {
    /** host + "/openrtb2/auction", or "" when the host is empty. */
    public String buildURLPath(String host) {
        if (host == null || host.isEmpty()) return "";
        return host + "/openrtb2/auction";
    }
}
