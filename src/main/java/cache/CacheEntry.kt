package cache

/**
 * One frequency-cap window: its limits, when it started and how many shows it counted.
 */
data class CacheEntry(val timeOut: Long, val maxShow: Long, val startTime: Long, val showCount: Long)
