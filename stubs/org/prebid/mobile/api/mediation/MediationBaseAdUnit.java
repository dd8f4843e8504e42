// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.api.mediation;

import android.content.Context;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.api.mediation.listeners.OnFetchCompleteListener;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;

/** Shared fetch for the mediation ad units: the winning bid's targeting goes to the delegate. */
public abstract class MediationBaseAdUnit {
    protected final AdUnitConfiguration configuration = new AdUnitConfiguration();
    protected final PrebidMediationDelegate delegate;

    protected MediationBaseAdUnit(Context context, String configId, PrebidMediationDelegate delegate) {
        this.configuration.setConfigId(configId);
        this.delegate = delegate;
    }

    public AdUnitConfiguration getConfiguration() { return configuration; }

    /** Returns at once; the listener is called on the main looper. */
    public void fetchDemand(final OnFetchCompleteListener listener) {
        PrebidMobile.getBidLoader().load(configuration, new BidLoader.Callback() {
            @Override
            public void onResponse(BidResponse response) {
                Bid bid = response.getWinningBid();
                if (bid == null) {
                    listener.onComplete(FetchDemandResult.NO_BIDS);
                    return;
                }
                if (delegate != null) delegate.onTargetingReceived(bid.getTargeting());
                listener.onComplete(FetchDemandResult.SUCCESS);
            }

            @Override
            public void onError(String message) {
                listener.onComplete(FetchDemandResult.NETWORK_ERROR);
            }
        });
    }
}
