/*
 * Receives the outcome of a consent load through two callbacks.
 */
package app.ads.internal

interface ConsentLoadListener {
    fun onLoaded()
    fun onFailed()
}
