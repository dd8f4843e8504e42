/*
 * Replaces the geo step of request building when useCustomLocation is true. In that case the
 * device geo becomes a new object holding only the saved country and a type of 2. When the flag is
 * false, the base builder's behaviour runs unchanged.
 */
package org.prebid.mobile.api.rendering.networking.parameters

import app.ads.internal.AdConfigHelper
import org.prebid.mobile.rendering.models.openrtb.bidRequests.devices.Geo
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput
import org.prebid.mobile.rendering.networking.parameters.GeoLocationParameterBuilder

class CustomGeoLocationParameterBuilder(val useCustomLocation: Boolean) :
    GeoLocationParameterBuilder() {

    override fun appendBuilderParameters(input: AdRequestInput?) {

        if (useCustomLocation) {

            val country = AdConfigHelper.getSavedCountry()

            val geoData = Geo().apply {
                this.country = country
                this.type = 2 // IP-based
            }

            // Nothing is written when input, its bid request or its device is null; otherwise any
            // earlier geo object is replaced.
            input?.bidRequest?.device?.geo = geoData

        } else {
            super.appendBuilderParameters(input)
        }
    }
}
