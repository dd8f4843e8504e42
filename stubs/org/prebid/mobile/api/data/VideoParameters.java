// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.api.data;

import org.prebid.mobile.AdSize;

public class VideoParameters {
    private AdSize adSize;

    public AdSize getAdSize() { return adSize; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
}
