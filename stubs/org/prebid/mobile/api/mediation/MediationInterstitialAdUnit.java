// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.api.mediation;

import android.content.Context;
import java.util.EnumSet;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdUnitFormat;

public class MediationInterstitialAdUnit extends MediationBaseAdUnit {
    public MediationInterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> adUnitFormats,
                                       PrebidMediationDelegate delegate) {
        super(context, configId, delegate);
        configuration.setAdFormats(adUnitFormats);
        configuration.setAdSize(new AdSize(320, 480));
    }
}
