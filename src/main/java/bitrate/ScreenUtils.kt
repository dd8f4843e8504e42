package bitrate

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object ScreenUtils {

    /**
     * The highest video bitrate in kbps that the current network carries: a quarter of its
     * estimated downstream bandwidth, or 1200 when the network gives no estimate.
     */
    fun getCapacity(context: Context): Int {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities: NetworkCapabilities? =
            connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
        val downKbps = capabilities?.linkDownstreamBandwidthKbps ?: 0
        return if (downKbps > 0) downKbps / 4 else 1200
    }
}
