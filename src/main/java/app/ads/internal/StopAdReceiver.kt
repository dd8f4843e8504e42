package app.ads.internal

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Ends the full-screen ad when the app broadcasts PUB_STAR_ACTION_STOP_AD.
 */
class StopAdReceiver(private val activity: Activity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        activity.finish()
    }
}
