// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.api.mediation;

import android.content.Context;
import java.util.EnumSet;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdUnitFormat;

public class MediationBannerAdUnit extends MediationBaseAdUnit {
    public MediationBannerAdUnit(Context context, String configId, AdSize size, PrebidMediationDelegate delegate) {
        super(context, configId, delegate);
        configuration.setAdFormats(EnumSet.of(AdUnitFormat.BANNER));
        configuration.setAdSize(size);
    }
}
