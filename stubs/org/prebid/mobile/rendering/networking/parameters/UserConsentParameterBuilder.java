// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.parameters;

/** The stand-in keeps no consent of its own, so this writes nothing. */
public class UserConsentParameterBuilder extends ParameterBuilder {
    @Override
    public void appendBuilderParameters(AdRequestInput input) {
    }
}
