/*
 * A bid requester whose endpoint and request-building steps depend on loader.isCustomEnabled().
 * When it is enabled, requests use the URL from CustomPathBuilder and the builder list gains
 * custom geo, custom consent and video bitrate steps. When it is disabled, the base path and the
 * standard consent builder are used. The companion accessor gives VideoBitrateParameterBuilder,
 * which receives this requester, a way to read its ad configuration.
 */
package org.prebid.mobile.custom.core

import org.prebid.mobile.api.rendering.networking.parameters.CustomGeoLocationParameterBuilder
import org.prebid.mobile.api.rendering.networking.parameters.CustomUserConsentParameterBuilder
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.networking.ResponseHandler
import org.prebid.mobile.rendering.networking.modelcontrollers.BidRequester
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput
import org.prebid.mobile.rendering.networking.parameters.AppInfoParameterBuilder
import org.prebid.mobile.rendering.networking.parameters.BasicParameterBuilder
import org.prebid.mobile.rendering.networking.parameters.DeviceInfoParameterBuilder
import org.prebid.mobile.rendering.networking.parameters.GeoLocationParameterBuilder
import org.prebid.mobile.rendering.networking.parameters.NetworkParameterBuilder
import org.prebid.mobile.rendering.networking.parameters.ParameterBuilder
import org.prebid.mobile.rendering.networking.parameters.UserConsentParameterBuilder
import org.prebid.mobile.rendering.networking.urlBuilder.PathBuilderBase
import org.prebid.mobile.rendering.sdk.PrebidContextHolder
import org.prebid.mobile.rendering.utils.helpers.ExternalViewerUtils

class CustomBidRequester(val loader: CustomBidLoader, configuration: AdUnitConfiguration?, input: AdRequestInput?, handler: ResponseHandler?) :
    BidRequester(configuration, input, handler) {
    override fun getPathBuilder(): PathBuilderBase? {
        // isCustomEnabled() is read on each call, so the path reflects the loader's state at the
        // time the request is built.
        return if (loader.isCustomEnabled()) {
            CustomPathBuilder()
        } else super.getPathBuilder()
    }

    override fun getParameterBuilders(): MutableList<ParameterBuilder> {
        val context = PrebidContextHolder.getContext()
        val resources = context?.resources
        // The context may be null; in that case resources is null too, and both values feed only
        // the basic builder.
        val canRedirectExternal = ExternalViewerUtils.isBrowserActivityCallable(context)
        val basicParameterBuilder = BasicParameterBuilder(
            adConfiguration,
            resources,
            canRedirectExternal
        )
        val parameterBuilders = ArrayList<ParameterBuilder>()
        parameterBuilders.add(basicParameterBuilder)
        // The standard geo builder is added in both modes; in enabled mode a custom geo builder is
        // also added later in the list.
        parameterBuilders.add(GeoLocationParameterBuilder())
        parameterBuilders.add(
            AppInfoParameterBuilder(
                adConfiguration
            )
        )
        parameterBuilders.add(
            DeviceInfoParameterBuilder(
                adConfiguration
            )
        )
        parameterBuilders.add(NetworkParameterBuilder())
        if (loader.isCustomEnabled()) {
            // isCustomEnabled() is already true inside this branch, so this builder always sets
            // the saved-country geo instead of delegating to its base class.
            parameterBuilders.add(CustomGeoLocationParameterBuilder(loader.isCustomEnabled()))
            parameterBuilders.add(CustomUserConsentParameterBuilder())
            parameterBuilders.add(VideoBitrateParameterBuilder(context,this))
        } else {
            // Disabled mode adds only the standard consent builder and none of the custom
            // builders.
            parameterBuilders.add(UserConsentParameterBuilder())
        }
        return parameterBuilders
    }

    companion object {
        @JvmStatic
        fun getConfiguration(bidRequester: CustomBidRequester): AdUnitConfiguration? {
            return bidRequester.adConfiguration
        }
    }
}
