// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.parameters;

import org.prebid.mobile.rendering.models.openrtb.BidRequest;

public class AdRequestInput {
    private BidRequest bidRequest = new BidRequest();

    public BidRequest getBidRequest() { return bidRequest; }

    public void setBidRequest(BidRequest bidRequest) { this.bidRequest = bidRequest; }
}
