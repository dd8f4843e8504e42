/*
 * Reports the end of an ad load: success, or an error code.
 */
package io.weldero.mobile.core.interfaces

import io.weldero.mobile.core.models.ErrorCode

interface AdLoaderListener {
    fun onLoaded()
    fun onError(errorCode: ErrorCode)
}
