/*
 * Ignores the path segment it is given and always returns the bid request URL from the endpoints
 * object.
 */
package org.prebid.mobile.custom.core

import io.weldero.mobile.core.api.WeldeRoAd
import org.prebid.mobile.rendering.networking.urlBuilder.PathBuilderBase

class CustomPathBuilder : PathBuilderBase() {
    override fun buildURLPath(s: String): String {
        return WeldeRoAd.Endpoints.bidRequestUrl
    }
}
