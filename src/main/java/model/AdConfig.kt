package model

import io.weldero.mobile.core.interfaces.IAdModel
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.ORTBImpType
import io.weldero.mobile.core.models.PrebidConfig

/**
 * One ad config as AdConfigHelper.buildAdConfig reads it. Times are in milliseconds; -1 means
 * no limit or no refresh.
 */
data class AdConfig(
    val partnerId: NetType,
    val adFormat: AdFormat,
    val partnerUnitFormat: AdFormat,
    val partnerUnitId: String,
    val adCode: String,
    val appKeyId: String,
    val refreshTime: Long,
    val maxImpressionTime: Long,
    val maxImpressionsPerUser: Long,
    val maxLoadTime: Long,
    val configId: String,
    val testMode: Boolean,
    val adModel: IAdModel,
    val adContent: AdContent?,
    val partnerUnitType: PartnerUnitType,
    val vastContent: String,
    val prebidConfig: PrebidConfig,
    val impType: ORTBImpType?
)
