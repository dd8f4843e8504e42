package io.weldero.mobile.core.models

import model.AdServerType
import model.PrebidMediaType
import model.PrebidMode

/**
 * Prebid settings of one ad config. prebidMethod names the ad server in front of Prebid and
 * partnerUnitIdBidderCode the Prebid config id that demand is fetched for.
 */
data class PrebidConfig(
    val title: Int = 0,
    val description: Int = 0,
    val sponsoredText: Boolean = true,
    val ctaText: Boolean = true,
    val media: PrebidMediaType = PrebidMediaType.Other,
    val typePrebid: PrebidMediaType = PrebidMediaType.Other,
    val partnerUnitsList: List<PrebidPartnerUnit> = emptyList(),
    val modeList: List<PrebidMode> = emptyList(),
    val partnerUnitId: String? = null,
    val nativeId: String? = null,
    val prebidMethod: AdServerType = AdServerType.NO_AD_SERVER,
    val appKeyId: String? = null,
    val partnerUnitIdBidderCode: String? = null
)
