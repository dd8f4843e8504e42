package io.weldero.mobile.core.utils

import adtasks.TimeOutTask
import android.os.Handler
import android.os.Looper

/**
 * Delayed tasks on the main looper, at most one per key: adding a key again replaces its task.
 */
object TimeOutProvider {

    private val handler = Handler(Looper.getMainLooper())
    private val tasks = hashMapOf<String, TimeOutTask>()

    fun add(task: TimeOutTask, timeDelay: Long) {
        remove(task.key)
        tasks[task.key] = task
        handler.postDelayed(task, timeDelay)
    }

    fun remove(key: String) {
        tasks.remove(key)?.also { handler.removeCallbacks(it) }
    }

    internal fun finished(task: TimeOutTask) {
        if (tasks[task.key] === task) tasks.remove(task.key)
    }
}
