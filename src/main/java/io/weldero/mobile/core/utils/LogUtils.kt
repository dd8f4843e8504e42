/*
 * Logs to android.util.Log only when flags allow it. log and d(tag, message) need isDebug, while
 * d(message), pub and pub2 need isShowLog. isAdminMode or isDevMode opens both groups. Tags are
 * TQC-2, TQC-3 and TQC-4.
 */
package io.weldero.mobile.core.utils

import android.util.Log
import androidx.annotation.Keep

@Keep
object LogUtils {

    private const val TAG = "TQC-2"

    /**
     * "null" is not a strict boolean, so this falls back to false.
     */
    var isDebug: Boolean = "null".toBooleanStrictOrNull() ?: false
    fun enableDebug(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    private var isShowLog: Boolean = "false".toBooleanStrictOrNull() ?: false

    fun log(message: String) {
        if (!isDebug && !isAdminMode && !isDevMode) return
        // Goes through d(tag, message), which applies the same gate again.
        d(TAG, message)
    }

    fun d(tag: String, message: String) {
        if (!isDebug && !isAdminMode && !isDevMode) return
        Log.d(tag, message)
    }

    fun d(message: String) {
        if (!isShowLog && !isAdminMode && !isDevMode) return
        Log.d(TAG, message)
    }

    fun pub(message: String) {
        if (!isShowLog && !isAdminMode && !isDevMode) return
        Log.d("TQC-3", message)
    }

    fun pub2(message: String) {
        if (!isShowLog && !isAdminMode && !isDevMode) return
        Log.d("TQC-4", message)
    }

    var isAdminMode = false
    var isPubDevice = false
    var isDevMode = false
    var isNativePrebidTest = "false".toBooleanStrictOrNull() ?: false
}
