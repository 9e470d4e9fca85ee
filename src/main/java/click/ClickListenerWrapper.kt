package click

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on to the wrapped listener, dropping a repeat that comes within
 * [ClickThrottle.INTERVAL_MS] of the last click it passed on.
 */
open class ClickListenerWrapper(private val listener: View.OnClickListener?) : View.OnClickListener {
    private var lastClickTime = -ClickThrottle.INTERVAL_MS

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime in 0 until ClickThrottle.INTERVAL_MS) {
            return
        }
        lastClickTime = now
        listener?.onClick(v)
    }
}
