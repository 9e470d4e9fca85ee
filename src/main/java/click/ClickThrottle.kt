package click

import android.os.SystemClock

/**
 * One shared throttle for taps that open a screen or save something: a tap within
 * [INTERVAL_MS] of the last accepted one is a fast click and is dropped by the caller.
 */
object ClickThrottle {
    const val INTERVAL_MS = 500L

    private var lastClickTime = -INTERVAL_MS

    /** True for a repeat inside the window; otherwise the tap is accepted and starts a new window. */
    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime in 0 until INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }

    @JvmStatic
    fun isThrottled(): Boolean = isFastClick()
}
