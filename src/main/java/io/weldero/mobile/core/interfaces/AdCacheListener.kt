package io.weldero.mobile.core.interfaces

import io.weldero.mobile.core.base.BaseAd

/**
 * Told when an ad's cached state changes: the loaded ad, or null when the cache was emptied.
 * isLoadNext is true when a new load was started to refill it.
 */
interface AdCacheListener {
    fun onCacheChange(ad: BaseAd?, isLoadNext: Boolean = false)
}
