/*
 * A single callback with no arguments, named onAppDeActive.
 */
package io.weldero.mobile.core.interfaces

interface AppDeActiveListener {
    fun onAppDeActive()
}
