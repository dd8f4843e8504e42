package adtasks

import io.weldero.mobile.core.utils.TimeOutProvider

/**
 * A task that TimeOutProvider runs once after a delay, keyed by the ad config it reloads.
 */
class TimeOutTask(val key: String, private val runnable: Runnable) : Runnable {
    override fun run() {
        TimeOutProvider.finished(this)
        runnable.run()
    }
}
