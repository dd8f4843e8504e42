// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.utils.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ExternalViewerUtils {
    /** True when an http(s) ACTION_VIEW intent resolves to an activity; false for a null context. */
    public static boolean isBrowserActivityCallable(Context context) {
        if (context == null) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
