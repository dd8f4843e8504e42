package app.ads.internal

/**
 * Events of an ad shown in FullScreenAdActivity.
 */
interface FullScreenAdListener {
    fun onAdShowed()
    fun onAdClosed()
    fun onDestroy()
}
