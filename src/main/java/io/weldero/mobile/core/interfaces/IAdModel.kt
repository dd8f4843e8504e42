package io.weldero.mobile.core.interfaces

import io.weldero.mobile.core.base.BaseAd
import model.AdConfig

/**
 * Makes the ad object of an ad config; every AdConfig keeps the model it was built for.
 */
interface IAdModel {
    fun createAd(config: AdConfig): BaseAd?
}
