/*
 * Two outcomes for a listener: onDone, or onError with its code.
 */
package io.weldero.mobile.core.interfaces

import io.weldero.mobile.core.models.ErrorCode

interface InitAdListener {
    fun onDone()
    fun onError(code: ErrorCode)
}
