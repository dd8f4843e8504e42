// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.eventhandlers;

public enum AdEvent { LOADED, FAILED, APP_EVENT_RECEIVED, CLICKED, CLOSED, DISPLAYED }
