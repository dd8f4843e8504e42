// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.bidding.loader;

import android.os.Handler;
import android.os.Looper;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.models.openrtb.BidRequest;
import org.prebid.mobile.rendering.networking.ResponseHandler;
import org.prebid.mobile.rendering.networking.modelcontrollers.BidRequester;
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput;

public class BidLoader {
    public interface Callback {
        void onResponse(BidResponse response);

        void onError(String message);
    }

    /**
     * Takes no arguments in this stub, while the SDK's BidLoader is built with the ad unit
     * configuration and a listener, loads through a no-argument load() and also runs refresh
     * timers.
     */
    public BidLoader() {
    }

    /** Never blocks; the callback runs on the main looper. */
    public void load(final AdUnitConfiguration config, final Callback cb) {
        AdRequestInput input = new AdRequestInput();
        input.setBidRequest(new BidRequest());
        final Handler main = new Handler(Looper.getMainLooper());
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onResponse(String body) {
                final BidResponse response;
                try {
                    response = createBidResponse(body, config);
                } catch (Exception e) {
                    onError(String.valueOf(e));
                    return;
                }
                main.post(() -> cb.onResponse(response));
            }

            @Override
            public void onError(final String message) {
                main.post(() -> cb.onError(message));
            }
        };
        createBidRequester(config, input, handler).startAdRequest();
    }

    protected BidRequester createBidRequester(AdUnitConfiguration config, AdRequestInput input, ResponseHandler handler) {
        return new BidRequester(config, input, handler);
    }

    protected BidResponse createBidResponse(String json, AdUnitConfiguration config) {
        return new BidResponse(json, config);
    }
}
