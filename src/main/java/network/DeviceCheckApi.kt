/*
 * Sends a GET on the IO dispatcher with the device id and the app key as query parameters, and
 * reads two booleans from the JSON answer. Any exception, a non-200 status included, comes back as
 * a failed Result instead of being thrown to the caller.
 */
package network

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the test-mode server whether this device is an admin or publisher device.
 */
class DeviceCheckApi {

    data class DeviceStatus(val adminMode: Boolean, val pubDevice: Boolean)

    suspend fun checkDevice(url: String, gsfAndroidId: String?, appKey: String): Result<DeviceStatus> =
        withContext(Dispatchers.IO) {
            runCatching {
                // A null id is sent as an empty gsfId parameter, not left out.
                val query = Uri.parse(url).buildUpon()
                    .appendQueryParameter("gsfId", gsfAndroidId ?: "")
                    .appendQueryParameter("appKey", appKey)
                    .build().toString()
                val connection = URL(query).openConnection() as HttpURLConnection
                try {
                    // Reading responseCode opens the connection, so both 5-second timeouts must be
                    // set before it.
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        error("Device check answered ${connection.responseCode}")
                    }
                    val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                    // optBoolean reads a missing key as false, so an empty object means neither
                    // admin nor publisher device.
                    DeviceStatus(json.optBoolean("adminMode"), json.optBoolean("pubDevice"))
                } finally {
                    // Runs after success and failure alike, releasing the connection.
                    connection.disconnect()
                }
            }
        }
}
