/*
 * Caches maps of CacheEntry per key, loaded lazily from SharedPreferences and written back on a
 * coroutine. getMap returns the live mutable map, so callers edit it and then call saveMap to
 * persist it.
 */
package io.weldero.mobile.core.utils

import androidx.annotation.Keep
import app.ads.internal.PrefsHolder
import io.weldero.mobile.core.api.WeldeRoAd
import kotlinx.coroutines.launch
import cache.CacheEntry

@Keep
object SaveListMap {

    private val listMap = hashMapOf<String, MutableMap<String, CacheEntry>>()

    fun getMap(key: String): MutableMap<String, CacheEntry> {
        return listMap[key] ?: run {
            val string = PrefsHolder.sharedPreferences.getString(key, null)
            mutableMapOf<String, CacheEntry>().apply {
                // Each ";" token needs exactly 5 comma fields, otherwise it is skipped. Bad
                // numbers default to -1, -1, 0 and 0, so "a,10,3,x,2" becomes id a with 10, 3, 0,
                // 2. A repeated id keeps the last token.
                string?.split(";")?.forEach { token ->
                    val values = token.split(",")
                    if (values.size == 5) {
                        put(
                            values[0], CacheEntry(
                                values[1].toLongOrNull() ?: -1,
                                values[2].toLongOrNull() ?: -1,
                                values[3].toLongOrNull() ?: 0,
                                values[4].toLongOrNull() ?: 0
                            )
                        )
                    }
                }
            }.also {
                listMap[key] = it
            }
        }
    }

    fun saveMap(key: String) {
        // The map is read when the coroutine runs, so edits made before then are included. A key
        // never loaded through getMap writes nothing.
        WeldeRoAd.scope.launch {
            // Stored in the same "id,v1,v2,v3,v4;..." form that getMap reads back
            val map = listMap[key] ?: return@launch
            val value = map.entries.joinToString(";") { (id, entry) ->
                val (timeOut, maxShow, startTime, showCount) = entry
                "$id,$timeOut,$maxShow,$startTime,$showCount"
            }
            // apply() commits in memory at once and writes to disk in the background.
            PrefsHolder.sharedPreferences.edit().putString(key, value).apply()
        }
    }
}
