/*
 * Keeps, per view, the refresh tasks posted on that view's message queue, so a newer schedule can
 * cancel later ones.
 */
package io.weldero.mobile.core.utils

import android.view.View
import androidx.annotation.Keep
import app.ads.internal.RefreshEntry

@Keep
object RefreshTimeProvider {

    private val refreshEntries = hashMapOf<View, MutableList<RefreshEntry>>()

    fun add(view: View, refreshTime: RefreshEntry, timeDelay: Long) {
        //remove view not attach
        val removeList = mutableListOf<View>()
        (refreshEntries.keys.forEach { key ->
            if (!key.isAttachedToWindow || !key.isShown) {
                removeList.add(key)
            }
        })
        refreshEntries.keys.removeAll(removeList.toSet())

        // A time of -1 schedules nothing, but the pruning above has still run.
        if (refreshTime.time == -1L) return
        val adList = refreshEntries[view] ?: mutableListOf(refreshTime).also { adList ->
            refreshEntries[view] = adList
        }
        (adList.filter { it.time >= refreshTime.time }.toList()).also {
            it.forEach { entry ->
                view.removeCallbacks(entry.task)
            }
        }.also {
            adList.removeAll(it)
        }
        view.removeCallbacks(refreshTime.task)
        adList.add(refreshTime)
        view.postDelayed(refreshTime.task, timeDelay)
    }
}
