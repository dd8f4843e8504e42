package app.ads.internal

/**
 * A scheduled refresh of a view ad; time orders the entries of one view (-1 schedules nothing).
 */
data class RefreshEntry(val time: Long, val task: Runnable)
