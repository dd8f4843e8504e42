package app.ads.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's preferences, opened once from the application context when the SDK starts.
 */
internal object PrefsHolder {

    lateinit var sharedPreferences: SharedPreferences

    fun init(context: Context) {
        sharedPreferences = context.applicationContext.getSharedPreferences("weldero_ads", Context.MODE_PRIVATE)
    }
}
