// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.admob;

/** Marker class, used only as an AdMob network-extras key. */
public class PrebidBannerAdapter {
}
