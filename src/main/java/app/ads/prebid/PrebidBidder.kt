package app.ads.prebid

import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import model.PrebidMediaType
import model.PrebidModeType
import org.prebid.mobile.NativeAdUnit
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.eventhandlers.AdEvent
import java.util.EnumSet

/**
 * The Prebid side of one ad: which formats it bids for, the native assets it asks for, and who
 * won the last load (the ad server, or Prebid through its adapter).
 */
class PrebidBidder(private val id: String, val prebidConfig: PrebidConfig?) {

    private var lastEvent: AdEvent? = null

    /**
     * The partner reports are attributed to: Prebid while its bid won the last load.
     */
    val partnerId: String
        get() = if (lastEvent == AdEvent.APP_EVENT_RECEIVED) NetType.Prebid.partnerName() else id

    fun sendEvent(event: AdEvent) {
        LogUtils.d("Prebid event $event for $id")
        lastEvent = event
    }

    /**
     * Asks the native unit for the assets the config names: title and description lengths,
     * sponsored text, CTA, and an image for each mode.
     */
    fun registerAdUnit(unit: NativeAdUnit) {
        val config = prebidConfig ?: return
        if (config.title > 0) unit.addTitle(config.title)
        if (config.description > 0) unit.addDescription(config.description)
        if (config.sponsoredText) unit.addSponsored()
        if (config.ctaText) unit.addCallToAction()
        config.modeList.forEach { mode ->
            val imageType = if (mode.type == PrebidModeType.Icon) 1 else 3
            unit.addImage(imageType, mode.minWidth, mode.minHeight)
        }
    }

    /**
     * Video bids for a video config, banner bids for a banner config, both otherwise.
     */
    fun adUnitFormats(): EnumSet<AdUnitFormat> = when (prebidConfig?.typePrebid) {
        PrebidMediaType.Video -> EnumSet.of(AdUnitFormat.VIDEO)
        PrebidMediaType.Banner, PrebidMediaType.Image -> EnumSet.of(AdUnitFormat.BANNER)
        else -> EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO)
    }
}
