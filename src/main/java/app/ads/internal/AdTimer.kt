/*
 * Runs a countdown that pause stops and resume restarts from the time left at the last tick.
 */
package app.ads.internal

import android.os.CountDownTimer

/**
 * A countdown that can be paused and resumed; it starts on the first resume.
 */
class AdTimer(
    private var remaining: Long,
    private val onTick: (Long) -> Unit,
    private val onFinish: () -> Unit
) {
    private var timer: CountDownTimer? = null
    private var finished = false

    fun resume() {
        // Resume does nothing once the countdown has finished or while it is already running, so
        // repeated calls start no second countdown.
        if (finished || timer != null) return
        timer = object : CountDownTimer(remaining, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remaining = millisUntilFinished
                this@AdTimer.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                finished = true
                timer = null
                this@AdTimer.onFinish()
            }
        }.start()
    }

    fun pause() {
        timer?.cancel()
        timer = null
    }
}
