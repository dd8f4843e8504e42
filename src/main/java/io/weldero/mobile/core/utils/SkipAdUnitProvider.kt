package io.weldero.mobile.core.utils

/**
 * Last show time of each ad unit, shared by every ad config that serves it.
 */
object SkipAdUnitProvider {

    private val showTimes = hashMapOf<String, Long>()

    fun indexTimeShow(adUnit: String) {
        showTimes[adUnit] = System.currentTimeMillis()
    }

    /**
     * An ad unit is skipped while its last show lies after the given time.
     */
    fun isAllowToShow(adUnit: String, time: Long): Boolean = (showTimes[adUnit] ?: 0L) <= time
}
