package app.ads.internal

/**
 * Events of an ad shown in FullScreenAdActivity.
 */
interface AdListener2 {
    fun onAdShowed()
    fun onAdClosed()
    fun onDestroy()
}
