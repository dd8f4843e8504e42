// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.parameters;

/**
 * The stand-in has no location source, so this leaves device.geo unset.
 */
public class GeoLocationParameterBuilder extends ParameterBuilder {
    @Override
    public void appendBuilderParameters(AdRequestInput input) {
    }
}
