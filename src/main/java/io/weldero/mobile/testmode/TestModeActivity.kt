/*
 * Shows the log passed in the TEST_MODE_LOG extra and finishes when a local ACTION_CLOSE_TEST_MODE
 * broadcast arrives. The receiver is registered in onCreate and removed in onDestroy, so it
 * listens only while the activity exists.
 */
package io.weldero.mobile.testmode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.weldero.mobile.ads.R

/**
 * Shows an admin device the log of the ad being shown, until ACTION_CLOSE_TEST_MODE closes it.
 */
class TestModeActivity : AppCompatActivity() {

    /**
     * Any broadcast that reaches it finishes the activity; the filter alone picks the action.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.weldero_activity_test_mode)
        // A missing extra sets null text, and a layout without the view skips the assignment.
        findViewById<TextView>(R.id.tv_test_mode_log)?.text = intent.getStringExtra("TEST_MODE_LOG")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(closeReceiver, IntentFilter("ACTION_CLOSE_TEST_MODE"))
    }

    override fun onDestroy() {
        // Without this, the broadcast manager would keep holding the receiver and, through it, the
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        super.onDestroy()
    }
}
